/*
 * Robolectric tests of the AR cleaning flow, run against HostedApplication and driven through
 * AppDriver. They set the state of the robot for SN through Robot.get, click views by id, and tap
 * the AR surface. They then check the anchor intents that arrive on the local broadcast action.
 * listen must run before the tap, because anchors only collects intents received after it
 * registers. assertFromTo checks the shape of each anchor's JSON, and the tests compare its sweep
 * count and timestamp.
 */
package com.huawei.hiardemo.java;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MainActivityTest {
    /**
     * Serial passed to Robot.get; the first test sets the returned robot's fields.
     */
    private static final String SN = "55041028201B0026";

    /** The AR anchors the AR screen broadcasts to the main screen. */
    private final List<Intent> anchors = new ArrayList<>();

    /**
     * Each test instance has its own anchors list. The receiver stays registered for the rest of
     * the test, so size checks count every anchor broadcast since this call.
     */
    private void listen() {
        LocalBroadcastHelper.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                anchors.add(intent);
            }
        }, new IntentFilter("com.qihoo.smarthome.ar.mode.ACTION"));
    }

    /**
     * getDouble and getJSONObject throw JSONException when a key is missing or not numeric, which
     * fails the test. So the loops demand from.t x/y/z, to x/y/z and from.q x/y/z/w without
     * checking their values.
     */
    private static void assertFromTo(JSONObject json, int sweepCount) throws Exception {
        JSONObject from = json.getJSONObject("from");
        for (String k : new String[]{"x", "y", "z"}) {
            from.getJSONObject("t").getDouble(k);
            json.getJSONObject("to").getDouble(k);
        }
        for (String k : new String[]{"x", "y", "z", "w"}) from.getJSONObject("q").getDouble(k);
        assertTrue(from.getLong("timestamp") > 0);
        assertEquals(sweepCount, json.getInt("sweep_count"));
    }

    /** Main screen → More → Laboratory: AR switch on (agreeing to the plan) → Area → AR scan → a tap on the floor. */
    @Test
    public void laboratorySwitchThenArScanTapOnFloorSweepsThere() throws Exception {
        Robot robot = Robot.get(SN);
        // AR needs firmware 2635 or later (the laboratory switch asks for an upgrade below it)
        robot.firmwareCode = 2700;
        // These fields are set before startMain, so the screen starts with this robot state.
        robot.online = true;
        robot.elec = 100;
        robot.state = Robot.FULL;
        robot.subState = 0;
        AppDriver app = new AppDriver().startMain();
        listen();
        app.click("layout_more");
        app.click("layout_more_option", 6);
        // waitUntil returns false if the switch hasn't appeared within 5000 ms. The settle that
        // follows gives the screen a second before the click.
        assertTrue(app.waitUntil(() -> app.find("laboratory_on_off", 0) != null, 5000));
        app.settle(1000);
        app.click("laboratory_on_off");
        app.click("cb_agree");
        app.click("btn_commit");
        // dump renders the view tree as text. The switch shows as checked only after the plan is
        // agreed and committed.
        assertTrue(app.dump().contains("check_box_switch <CheckBox> [checked]"));
        app.back();
        app.click("view_gray_bg"); // closes the More panel (back would close the prompts shown over the screen)
        app.click("tab_area_sweep");
        assertTrue(app.waitUntil(() -> app.find("layout_ar_fun_scan", 0) != null, 5000));
        app.click("layout_ar_fun_scan");
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(app.waitForText("Step 3: tap the spot to clean", 15000));
        View floor = app.find("surfaceview", 0);
        // pathId is read before the tap, so a later increase shows a sweep that started after it.
        long sweeps = robot.pathId;
        // A centred tap at 70% of the height lands on the floor. The second test shows that a tap
        // at y = 2 near the top is refused.
        app.tap("surfaceview", floor.getWidth() / 2f, floor.getHeight() * 0.7f);

        // a new sweep (the small AR area may be done before we look)
        assertTrue(app.waitUntil(() -> robot.pathId > sweeps, 10000));
        assertEquals(1, anchors.size());
        // No sweep_count extra is given on this path, and the anchor must carry a count of 1.
        assertFromTo(new JSONObject(anchors.get(0).getStringExtra("jsonstr")), 1);
        assertTrue(app.waitForText("The robot is on its way to clean", 10000));
    }

    /** Off the floor nothing is sent; the sweep count travels with the anchor; one anchor per visit; the close button. */
    @Test
    public void onlyOneTapOnTheFloorIsSent() throws Exception {
        AppDriver app = new AppDriver().startMain();
        listen();
        // Launching MainActivity directly with sweep_count 2 skips the laboratory and area
        // screens, so the anchor must carry 2.
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("sweep_count", 2), -1);
        assertTrue(app.waitForText("Step 3: tap the spot to clean", 15000));
        View floor = app.find("surfaceview", 0);

        // y = 2 is off the recognized floor: the tap brings a toast and no anchor.
        app.tap("surfaceview", floor.getWidth() / 2f, 2);
        assertEquals("That spot is not on the recognized floor", ShadowToast.getTextOfLatestToast());
        assertEquals(0, anchors.size());

        app.tap("surfaceview", floor.getWidth() / 2f, floor.getHeight() * 0.7f);
        assertEquals(1, anchors.size());
        JSONObject json = new JSONObject(anchors.get(0).getStringExtra("jsonstr"));
        assertFromTo(json, 2);
        // The intent's own timestamp extra must equal from.timestamp inside its JSON.
        assertEquals(json.getJSONObject("from").getLong("timestamp"), anchors.get(0).getLongExtra("timestamp", 0));
        assertTrue(app.waitForText("The robot is on its way to clean", 10000));

        // A second floor tap in the same visit must not send another anchor.
        app.tap("surfaceview", floor.getWidth() / 3f, floor.getHeight() * 0.8f);
        assertEquals(1, anchors.size());
        app.click("iv_close_ar");
        // After the close button, MainActivity is no longer on top and its surface view is gone.
        assertTrue(app.top().getClass() != MainActivity.class);
        assertNull(app.find("surfaceview", 0));
    }
}
