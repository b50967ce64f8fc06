/*
 * Runs the screens behind "More" and the general settings from the main screen, against the robot
 * `Robot.get` returns for one serial, and checks each action where it lands: the robot's fields, a
 * toast, the host's preferences or a broadcast. Before each test the robot is set fully charged
 * and the main screen is opened, and the test waits until it shows the battery. After each test
 * every open screen is finished. `option`, `setting` and `row` find entries by their shown text,
 * not by position. `sweepOnce` leaves the sweep record and backup map that the record and backup
 * tests need.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.a.a.a.a_2;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.stub.host.HostAccount;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.state.SweeperMessageStore;
import com.qihoo.smarthome.sweeper.ui.web.WebViewActivity;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens of "More" and of the general settings, run from the main screen against the robot stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MoreScreensTest {

    /**
     * The same serial as the other test classes, so the robot and the app's caches of it can carry
     * over between tests in one JVM.
     */
    private static final String SN = "55041028201B0026";
    private AppDriver app;
    private Robot robot;

    @Before
    public void open() throws Exception {
        robot = Robot.get(SN);
        // Both fields are set under the robot's monitor, so any code that also locks the robot
        // sees them change together.
        synchronized (robot) {
            robot.state = Robot.FULL;
            robot.elec = 100;
        }
        app = new AppDriver().startMain();
        // Waiting for the battery text means the app has heard the robot's state before any tap.
        assertTrue(app.dump(), app.waitForText("Battery 100%", 15000));
    }

    /** Closes the app, so that its screens stop listening to the robot shared with the next tests. */
    @After
    public void close() throws Exception {
        // At most ten screens are finished; `top()` throwing `IndexOutOfBoundsException` means
        // none is left and ends the loop early.
        for (int n = 0; n < 10; n++) {
            try {
                app.top().finish();
            } catch (IndexOutOfBoundsException e) {
                break;
            }
            // Lets each finish be handled before the next top screen is taken.
            app.settle(100);
        }
    }

    /** Main screen → More → the option of that title. */
    private void option(String title) throws Exception {
        // Taps on More made while the loading cover is up would be lost.
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_loading", 0) == null, 10000)); // it takes the taps
        app.click("layout_more");
        // Options are checked by index until `find` returns null, and matched by title, so a
        // change in option order does not break the tests.
        for (int i = 0; app.find("layout_more_option", i) != null; i++) {
            TextView text = app.find("layout_more_option", i).findViewById(R.id.text_title);
            if (title.contentEquals(text.getText())) {
                app.click("layout_more_option", i);
                // Gives the chosen page time to open before the caller taps on it.
                app.settle(1500);
                return;
            }
        }
        throw new AssertionError("no option " + title + "\n" + app.dump());
    }

    /** Main screen → More → Settings → the entry with that id. */
    private void setting(String id) throws Exception {
        option("Settings");
        app.click(id);
        app.settle(1500);
    }

    /** The n-th shown row holding a text_name of that text. */
    private int row(String id, String name) {
        // The index returned counts shown rows, so callers pass it to `click` as the index of the
        // same row or of a button inside it.
        for (int i = 0; app.find(id, i) != null; i++) {
            if (name.contentEquals(((TextView) app.find(id, i).findViewById(R.id.text_name)).getText())) return i;
        }
        throw new AssertionError("no row " + name + "\n" + app.dump());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Sweeps the whole route at once from the main screen, which leaves a sweep record and a backup map. */
    private void sweepOnce() throws Exception {
        // The sweep is started only from rest at full charge.
        assertTrue(app.dump(), app.waitForText("Fully charged", 10000));
        // With this many steps per tick the robot covers its whole route in one tick. The change
        // in `allTime` marks the sweep's end, and the small step count set after it keeps later
        // sweeps in the test slow.
        robot.stepsPerTick = 100000;
        int allTime = robot.allTime;
        app.click("layout_start");
        assertTrue(app.dump(), app.waitUntil(() -> robot.allTime != allTime, 20000));
        robot.stepsPerTick = 6;
        app.settle(3000); // the app saves the new map's rooms under a loading cover that takes the taps
    }

    @Test
    public void generalSettingsVolumeAndRename() throws Exception {
        // Volume 5 shows as "50%"; one tap on volume up must raise the robot to 6.
        robot.vol = 5;
        option("Settings");
        assertTrue(app.waitForText("50%", 10000));
        app.click("btn_volume_up");
        assertTrue(app.waitUntil(() -> robot.vol == 6, 10000));

        app.click("text_device_name");
        app.text("edit_name", "Kitchen robot");
        app.click("btn_ok");
        assertTrue(app.dump(), app.waitForText("Kitchen robot", 10000));
        assertEquals(string(R.string.set_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(app.find("edit_name", 0) == null);
        // The new name also goes into the host's device list, which `hostBriefs` reads.
        assertTrue(hostBriefs(), hostBriefs().contains("Kitchen robot"));

        // The same name again is refused: nothing is sent and the dialog stays.
        app.click("text_device_name");
        // The field still holds the name just set, so this tap submits it unchanged.
        app.click("btn_ok");
        assertEquals(string(R.string.unmodified_name), ShadowToast.getTextOfLatestToast());
        assertNotNull(app.find("edit_name", 0));
    }

    @Test
    public void myQrCodeShowsTheInviteCode() throws Exception {
        setting("text_my_qr_code");
        assertTrue(app.dump(), app.waitUntil(() -> {
            View v = app.find("image_qr_code", 0);
            return v != null && ((ImageView) v).getDrawable() instanceof BitmapDrawable;
        }, 10000));
    }

    @Test
    public void sweepRecordsHistoryMapVideoAndDelete() throws Exception {
        sweepOnce();
        setting("text_sweep_record");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_sweep_record_item", 0) != null, 10000));
        // Records of earlier runs in this JVM may reach below the screen, so the adapter's count tells a row went.
        RecyclerView.Adapter<?> list = ((RecyclerView) app.find("recycler_view", 0)).getAdapter();
        // The record count is read before any delete, to compare with later.
        int records = list.getItemCount();

        app.click("layout_sweep_record_item");
        // The screen is matched by its class's simple name, and the test waits until its title
        // button is there to tap.
        assertTrue(app.waitUntil(() -> app.top().getClass().getSimpleName().equals("FragmentsActivity")
                && app.find("button_title_plus", 0) != null, 5000));
        app.click("button_title_plus");
        // The plus button makes a video of the record. Success is a broadcast with this action
        // that carries a `videoPath` extra.
        assertTrue(app.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.qihoo.smarthome.share.ACTION".equals(i.getAction()) && i.getStringExtra("videoPath") != null), 20000));
        app.back();
        // Two backs leave the video's screen and the record's screen, back to the record list for
        // the delete checks.
        app.back();

        // Delete asks first: cancel keeps the record, confirm removes it.
        app.click("btn_delete");
        app.click("btn_cancel");
        app.settle(1500);
        // After cancel the adapter must still hold as many records as before.
        assertEquals(records, list.getItemCount());
        app.click("btn_delete");
        app.click("btn_confirm");
        assertTrue(app.waitUntil(() -> list.getItemCount() == records - 1, 10000));
    }

    @Test
    public void consumablesShowHoursLeftResetAndBuy() throws Exception {
        // Hours are stored as seconds: the filter's 75 h shows as 50% left, and the side brush's
        // 250 h as 0% left.
        robot.consumables.put("filter", 75 * 3600L);
        robot.consumables.put("sideBrush", 250 * 3600L);
        setting("text_consumable");
        assertTrue(app.dump(), app.waitForText("75 h used · 50% left", 10000));
        assertTrue(app.dump().contains("250 h used · 0% left"));

        // Rows are found by name, since their order on screen is not fixed here.
        app.click("layout_consumable_item", row("layout_consumable_item", "Filter"));
        assertTrue(app.waitUntil(() -> app.find("text_percent_left", 0) != null, 5000));
        assertEquals("50", ((TextView) app.find("text_percent_left", 0)).getText().toString());
        app.click("btn_purchase");
        assertTrue(app.waitUntil(() -> app.top() instanceof WebViewActivity, 5000));
        app.back();
        // One back closes the purchase web page and one closes the filter's detail, so the reset
        // tap lands on the list.
        app.back();

        app.click("btn_reset", row("layout_consumable_item", "Filter"));
        app.click("text_reset");
        // Resetting the filter sets its stored seconds to 0, which the list then shows as 100%
        // left.
        assertTrue(app.waitUntil(() -> robot.consumables.get("filter") == 0L, 10000));
        assertTrue(app.dump(), app.waitForText("0 h used · 100% left", 10000));
    }

    @Test
    public void backupMapRestoreRefusedDuringUpdateThenApplied() throws Exception {
        sweepOnce();
        setting("text_backup_map");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("btn_restore_map", 0) != null, 10000));
        long mapId = robot.mapId;

        // A robot installing firmware refuses the map.
        robot.firmware = "1.7.2";
        // Starts the firmware install that makes the robot refuse the map restore while it runs.
        Robot.installLatest();
        app.click("btn_restore_map");
        app.click("btn_confirm");
        assertTrue(app.waitUntil(() -> string(R.string.not_available_in_firmware_update).equals(ShadowToast.getTextOfLatestToast()), 4000));
        // The refused restore must leave the robot's map id as it was.
        assertEquals(mapId, robot.mapId);
        assertTrue(app.waitUntil(() -> robot.firmwareCode >= 2635, 10000));

        // The second restore goes through the thumbnail's preview, whose apply raises the map id
        // by one.
        app.click("image_thumbnail");
        assertTrue(app.waitUntil(() -> app.find("button_apply", 0) != null, 5000));
        app.click("button_apply");
        app.click("btn_confirm");
        assertTrue(app.dump(), app.waitUntil(() -> robot.mapId == mapId + 1, 10000));
        // `showedToast` looks through every toast shown, since a later toast may take the latest
        // place. The latest toast is printed if the check fails.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                app.waitUntil(() -> ShadowToast.showedToast(string(R.string.apply_map_success)), 10000));
    }

    @Test
    public void remoteControlDrivesTheRobotUntilLeft() throws Exception {
        setting("text_remote_control");
        // Opening remote control puts the robot into its remote state. The joystick turns enabled
        // once the screen is ready, with no timeout error and no toast.
        assertTrue(app.waitUntil(() -> robot.state == Robot.REMOTE, 10000));
        assertTrue(app.dump(), app.waitUntil(() -> app.find("view_joystick", 0).isEnabled(), 10000));
        assertFalse(app.dump().contains(string(R.string.error_network_request_timeout)));
        assertEquals(0, ShadowToast.shownToastCount());
        app.back();
        assertTrue(app.waitUntil(() -> robot.state == Robot.IDLE, 5000));

        // The same screen, opened by the host's page call instead of the settings entry, must also
        // put the robot into its remote state and, when left, back to idle.
        app.page("remote_control", SN);
        assertTrue(app.waitUntil(() -> robot.state == Robot.REMOTE, 10000));
        app.back();
        assertTrue(app.waitUntil(() -> robot.state == Robot.IDLE, 5000));
    }

    @Test
    public void laboratoryAskForUpgradeThenArIntroduction() throws Exception {
        // An old firmware makes the laboratory switch ask for an upgrade instead of turning on.
        robot.firmware = "1.7.2";
        robot.firmwareCode = 2100;
        option("Laboratory");
        app.click("check_box_switch"); // not clickable itself: the tap goes to its row, which checks the firmware
        app.click("btn_confirm");
        assertEquals(10002, a_2.a().lastHostView);
        // The switch stays off while the firmware is old.
        assertFalse(((CheckBox) app.find("check_box_switch", 0)).isChecked());
        app.back();

        // The host's upgrade page installs the latest firmware.
        assertTrue(app.waitUntil(() -> robot.firmwareCode >= 2635, 20000));
        option("Laboratory");
        app.settle(1500);
        // With the firmware upgraded, the switch opens an agreement. Agreeing and committing turns
        // the AR switch on and stores that for this serial.
        app.click("laboratory_on_off");
        assertTrue(app.waitUntil(() -> app.find("btn_commit", 0) != null, 5000));
        app.click("cb_agree");
        app.click("btn_commit");
        assertTrue(app.waitUntil(() -> app.find("check_box_switch", 0) != null
                && ((CheckBox) app.find("check_box_switch", 0)).isChecked(), 5000));
        assertTrue(PrefsHelper.isArShowOn(RuntimeEnvironment.getApplication(), SN));
    }

    @Test
    public void stuckRobotTellsOfItThenProposesAForbidArea() throws Exception {
        // The robot gets stuck at a spot of its route: it stops there, reports the error and then proposes to keep
        // out of that spot with its map.
        System.setProperty("stub.robot.stuckAt", "20,12");
        try {
            app.click("layout_start");
            assertTrue(app.dump(), app.waitUntil(() -> robot.state == Robot.PAUSED && app.find("confirm_set", 0) != null, 15000));
        } finally {
            System.clearProperty("stub.robot.stuckAt");
        }
        // The robot stops within one unit of the spot in each axis.
        assertTrue(Math.abs(robot.x - 20) <= 1 && Math.abs(robot.y - 12) <= 1);
        assertTrue(app.dump(), app.waitForText("Left wheel stuck", 5000));
        // The error is kept in the app's message store for this serial, as well as shown and sent
        // to the host's list.
        assertTrue(SweeperMessageStore.queryBySn(SN).stream().anyMatch(m -> m.getCode() == 2001));
        assertTrue(hostBriefs().contains("Left wheel stuck"));
        app.click("confirm_set");
        // Accepting the proposal clears the robot's proposed area.
        assertTrue(app.waitUntil(() -> robot.smartForbidArea == null, 10000));
    }

    /** The host's list of the account's devices, as its message centre reads it. */
    private static String hostBriefs() {
        // The host keeps the list in a preferences file named after the account, under this key;
        // the result is an empty string when the key is not there.
        return RuntimeEnvironment.getApplication().getSharedPreferences("smart_home_user_" + HostAccount.qid, 0)
                .getString("sweeper_messagelist", "");
    }
}
