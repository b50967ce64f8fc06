package com.qihoo.smarthome.sweeper.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.cache.XCCacheManager;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.map.MapView;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanTest;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the lead's cold start first, deleting the map last (z...)
@Config(application = HostedApplication.class)
public class MainScreenTest {

    private AppDriver app;

    /**
     * Closes the app, so that its screens stop listening to the robot shared with the next tests. A robot still
     * sweeping is sent home first: the app keeps what it last heard of a device in memory, and the next test's new
     * robot at rest would otherwise read to it as this sweep's end.
     */
    @After
    public void close() throws Exception {
        Robot robot = Robot.find(sn());
        if (app != null && robot != null && robot.state == Robot.SWEEPING) {
            robot.handle("21012", "{\"action\":\"start\"}", "");
            app.waitUntil(() -> SweeperController.getInstance(sn()).getSweeper().getState() != 1, 5000);
        }
        for (int n = 0; app != null && n < 10; n++) {
            try {
                app.top().finish();
            } catch (IndexOutOfBoundsException e) {
                break;
            }
            app.settle(100);
        }
    }

    private AppDriver open() {
        return app = new AppDriver();
    }

    @Test
    public void privacyPolicyThenRobotStateAndStartSweep() throws Exception {
        AppDriver app = open().start();
        assertTrue(app.dump().contains("btn_confirm"));
        app.click("btn_confirm");
        assertTrue(app.waitForText("Fully charged", 15000));
        app.click("layout_start");
        assertTrue(app.waitUntil(() -> Robot.find(sn()).state == Robot.SWEEPING, 10000));
        assertTrue(app.waitForText("Sweeping", 10000));
    }

    @Test
    public void robotNameBatteryPauseAndRecharge() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        robot.elec = 87;
        AppDriver app = open().startMain();
        assertTrue(app.waitForText("Battery 87%", 10000));
        // the name: the built-in one, or one a rename earlier in this JVM left in the app's caches
        assertTrue(app.dump(), app.dump().matches("(?s).*text_sweeper_name <TextView> \"[^\"]+\".*"));
        app.click("layout_start");
        assertTrue(app.waitUntil(() -> robot.state == Robot.SWEEPING, 10000));
        assertTrue(app.waitForText("Pause", 10000));
        app.click("layout_start");
        assertTrue(app.waitUntil(() -> robot.state == Robot.PAUSED, 10000));
        assertTrue(app.waitForText("Paused", 10000));
        app.click("layout_charge");
        assertTrue(app.waitUntil(() -> robot.state != Robot.PAUSED, 10000));
        assertTrue(robot.state == Robot.RETURNING || robot.state == Robot.CHARGING || robot.state == Robot.FULL);
    }

    @Test
    public void sweepModeWaterVolumeAndMopMode() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        robot.sweepMode = 1;
        robot.water = 2;
        robot.mopStatus = 1;
        AppDriver app = open().startMain();
        app.click("layout_mode");
        app.click("layout_mode_strong");
        assertTrue(app.waitUntil(() -> robot.sweepMode == 2, 10000));
        shows(app, "layout_sweep_mode_menu", "Strong");
        app.click("text_water_volume");
        app.click("layout_water_high");
        assertTrue(app.waitUntil(() -> robot.water == 3, 10000));
        shows(app, "layout_select_water_volume", "High");
        app.click("text_sweep_mop");
        app.click("layout_mop");
        assertTrue(app.waitUntil(() -> robot.mopStatus == 2, 10000));
    }

    @Test
    public void theOpenPanelClosesOnBackBeforeThePlugIn() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        noPrompts();
        AppDriver app = open().startMain();
        Activity main = app.top();
        app.click("text_water_volume");
        assertTrue(app.waitUntil(() -> app.find("layout_select_water_volume", 0) != null, 5000));
        app.back();
        shows(app, "layout_select_water_volume", "Fully charged");
        app.click("layout_more");
        assertTrue(app.waitUntil(() -> app.find("view_gray_bg", 0) != null, 5000));
        app.back();
        assertTrue(app.waitUntil(() -> app.find("view_gray_bg", 0) == null, 5000));
        assertFalse(main.isFinishing());
        // the state the system saves leaves the fragments out: the screen adds its own when it is made again
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        assertFalse(saved.containsKey("android:support:fragments"));
        app.back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void virtualWallAndForbidAreaAreSent() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        robot.forbidAreas = new JsonObject();
        AppDriver app = open().startMain();
        assertTrue(app.waitUntil(() -> app.find("layout_edit_forbid_area", 0) != null, 10000));
        app.click("layout_edit_forbid_area");
        app.click("layout_add_forbid_area");
        app.click("layout_add_virtual_wall");
        app.click("layout_confirm");
        assertTrue(app.waitUntil(() -> robot.forbidAreas.size() > 0, 10000));
        String sent = robot.forbidAreas.toString();
        assertTrue(sent, sent.contains("points"));
    }

    @Test
    public void sweepAreaStartsAnAreaSweepThatAMainScreenOpenedAgainShows() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        noPrompts();
        AppDriver app = open().startMain();
        app.click("tab_area_sweep");
        assertTrue(app.waitUntil(() -> app.find("layout_add_sweep_area", 0) != null, 10000));
        app.click("layout_add_sweep_area");
        app.click("layout_start");
        assertTrue(app.waitUntil(() -> robot.state == Robot.SWEEPING, 10000));
        assertEquals(Robot.AREA, robot.subState);
        assertEquals(2, robot.sweepAreas.size());
        // the host opens the main page again: it shows the robot's areas, not the editor, and sends them back with 21007
        JsonArray areas = robot.sweepAreas;
        app.page("main", sn());
        shows(app, "layout_add_sweep_area", "Edit areas");
        app.click("layout_edit_forbid_area");
        app.click("layout_confirm");
        assertTrue(app.waitUntil(() -> robot.forbidAreas.has("areas"), 10000));
        assertEquals(areas, robot.sweepAreas);
    }

    @Test
    public void roomSweepAndRoomAttributes() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        AppDriver app = open().startMain();
        roomTab(app);
        app.click("layout_set_sweep_attribute");
        // the room settings list the robot's rooms with their attributes
        assertTrue(app.waitForText("Living room", 10000));
        assertTrue(app.dump().contains("\"Bedroom"));
        assertTrue(app.dump().contains("layout_sweep_times"));
    }

    @Test
    public void roomSweepInACustomOrder() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        AppDriver app = open().startMain();
        roomTab(app);
        app.click("text_sweep_order");
        app.click("layout_sweep_order_custom");
        assertTrue(app.waitForText("Custom order", 5000));
        tapRoom(app, 54, 40);
        tapRoom(app, 25, 40);
        app.click("layout_start");
        assertTrue(app.waitUntil(() -> robot.state == Robot.SWEEPING, 10000));
        assertEquals("[2,1]", robot.rooms.get("activeIds").toString());
        assertEquals(false, robot.rooms.get("autoOrder").getAsBoolean());
    }

    @Test
    public void roomCleaningTimesAreSaved() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        AppDriver app = open().startMain();
        roomTab(app);
        app.click("layout_set_sweep_attribute");
        assertTrue(app.waitForText("Living room", 10000));
        // the row toggles 1x and 2x in place; saving (after the first-save prompt) sends the rooms
        app.click("layout_sweep_times");
        assertTrue(app.dump(), app.dump().contains("\"2x"));
        app.click("image_plus");
        app.click("btn_confirm");
        assertTrue(app.waitUntil(() -> cleanTimes(robot, 0) == 2, 10000));
        assertEquals(1, cleanTimes(robot, 1));
    }

    @Test
    public void saveMapSendsRoomsOnlyAfterASweep() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        robot.stepsPerTick = 1;
        AppDriver app = startTotalSweep(robot);
        // while sweeping the map has no finished sweep to save
        assertTrue(app.waitUntil(() -> app.find("layout_save_map", 0) != null, 10000));
        app.click("layout_save_map");
        assertTrue(app.waitForText("The map can be saved after a finished sweep", 5000));
        app.click("btn_confirm");
        // a finished sweep of a map without rooms is saved with default rooms
        robot.rooms = null;
        robot.stepsPerTick = 600;
        assertTrue(app.waitUntil(() -> robot.state != Robot.SWEEPING, 10000));
        app.settle(2000);
        shows(app, "layout_loading", "Save map");
        app.click("layout_save_map");
        assertTrue(app.waitForText("Save this map?", 5000));
        app.click("btn_confirm");
        assertTrue(app.waitUntil(() -> robot.rooms != null, 10000));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(robot.rooms.toString(), robot.rooms.getAsJsonArray("value").size() > 0);
    }

    @Test
    public void sweepEndShowsSmartAreaGuideThenShareMap() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        robot.stepsPerTick = 600;
        AppDriver app = startTotalSweep(robot);
        // the first finished sweep of a robot with rooms offers the room editor
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_go", 0) != null, 20000));
        app.click("text_go");
        assertTrue(app.waitUntil(() -> app.top() instanceof FragmentsActivity, 5000));
        app.back();
        assertTrue(app.waitUntil(() -> !(app.top() instanceof FragmentsActivity), 5000));
        // the next finished sweep offers to share its map, with the whole path
        robot.elec = 100;
        shows(app, "layout_loading", "Start");
        app.click("layout_start");
        assertTrue(app.waitUntil(() -> robot.state == Robot.SWEEPING, 10000));
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_share_save_pic", 0) != null, 20000));
        PathInfo path = XCCacheManager.getInstance(RuntimeEnvironment.getApplication())
                .getObject(sn() + "_pathInfo", PathInfo.class);
        assertEquals(robot.path.size(), path.getPosArray().size());
        // the media store here takes no picture: the chat share stops there; a gallery folder that cannot be made
        // saves no picture and says nothing of one
        int toasts = ShadowToast.shownToastCount();
        app.click("layout_share_firend");
        assertTrue(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).createNewFile());
        app.settle(1600); // the next tap on a share button counts 1.5 s after the last
        app.click("layout_share_save_pic");
        app.settle(500);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void sweepLowBatteryReturnIsNoFinishedSweep() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        robot.elec = 14;
        robot.stepsPerTick = 200;
        AppDriver app = open().startMain();
        app.click("tab_total_sweep");
        app.click("layout_start");
        // sent home by the battery, the robot keeps its sweep: nothing is offered
        assertTrue(app.waitUntil(() -> robot.state == Robot.RETURNING || robot.state == Robot.CHARGING, 15000));
        assertEquals(Robot.TOTAL, robot.subState);
        app.settle(3000);
        assertTrue(app.find("text_go", 0) == null && app.find("layout_share_save_pic", 0) == null);
        // charged, it goes on, and its end is a finished sweep
        robot.elec = 98;
        assertTrue(app.waitUntil(() -> robot.state == Robot.SWEEPING, 10000));
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_go", 0) != null, 20000));
    }

    @Test
    public void rechargeEndsTheSweepThenTheMapTurnsWithDockAndRooms() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        noPrompts();
        robot.handle("21007", "{\"forbid\":[{\"type\":\"wall\",\"points\":[20,30,40,30]}],\"areas\":[]}", "");
        AppDriver app = startTotalSweep(robot);
        app.click("layout_charge");
        assertTrue(app.waitUntil(() -> robot.state == Robot.CHARGING || robot.state == Robot.FULL, 15000));
        assertEquals(0, robot.subState);
        app.settle(1000);
        long mapId = robot.mapId;
        app.click("layout_more");
        app.click("layout_more_option", 2);
        assertTrue(app.dump(), app.waitUntil(() -> robot.mapId == mapId + 1, 10000));
        // the app's dock sits by the turned top wall (now on the right), its first room across the turned map
        SweeperController state = SweeperController.getInstance(sn());
        assertTrue(app.waitUntil(() -> state.getChargingPile().getX() == 67 && state.getChargingPile().getY() == 25
                && state.getMapInfo().getMapId() == mapId + 1, 5000));
        assertEquals(Robot.WALL, Base64.getDecoder().decode(state.getMapInfo().getData())[25 * Robot.W + 69]);
        assertEquals(new RectF(11, 11, 68, 39), state.getMapInfo().getSmartArea().getValue().get(0).getRectF());
        // the wall the robot held comes back from the editor turned with the map
        JsonObject held = robot.forbidAreas;
        shows(app, "layout_loading", "Forbid areas");
        app.click("layout_edit_forbid_area");
        app.click("layout_confirm");
        assertTrue(app.waitUntil(() -> robot.forbidAreas != held, 10000));
        assertEquals(JsonParser.parseString("[" + (Robot.W - 31) + ",20," + (Robot.W - 31) + ",40]"),
                robot.forbidAreas.getAsJsonArray("forbid").get(0).getAsJsonObject().get("points"));
    }

    @Test
    public void zMoreOptionPagesRotateAndDeleteMap() throws Exception {
        Robot robot = Robot.get(sn());
        idle(robot);
        AppDriver app = open().startMain();
        app.click("layout_more");
        app.click("layout_more_option", 5);
        assertTrue(app.waitUntil(() -> app.top() instanceof FragmentsActivity, 5000));
        app.back();
        assertTrue(app.waitUntil(() -> !(app.top() instanceof FragmentsActivity), 5000));
        long mapId = robot.mapId;
        app.click("layout_more");
        app.click("layout_more_option", 2);
        assertTrue(app.waitUntil(() -> robot.mapId == mapId + 1, 10000));
        shows(app, "layout_loading", "More");
        app.click("layout_more");
        app.click("layout_more_option", 3);
        assertTrue(app.waitUntil(() -> robot.mapId == mapId + 2 && robot.rooms == null, 10000));
        assertTrue(app.dump(), app.waitForText("Map deleted", 5000)); // a toast
    }

    /** Waits until the panel or loading cover that takes the taps has gone and the screen shows the text. */
    private static void shows(AppDriver app, String cover, String text) throws Exception {
        assertTrue(app.dump(), app.waitUntil(() -> app.find(cover, 0) == null && app.dump().contains("\"" + text),
                10000));
    }

    /** Opens the room tab, which the app refuses until the map has come. */
    private static void roomTab(AppDriver app) throws Exception {
        for (int n = 0; n < 20 && app.find("layout_set_sweep_attribute", 0) == null; n++) {
            app.click("tab_room_sweep");
            app.settle(500);
        }
        assertTrue(app.dump(), app.find("layout_set_sweep_attribute", 0) != null);
    }

    /** Taps the main screen's map at a point of the robot's map. */
    private static void tapRoom(AppDriver app, float x, float y) throws Exception {
        float[] at = {x, y};
        ((MapView) app.find("view_sweeper_map", 0)).getMapManager().getMatrix().mapPoints(at);
        app.tap("view_sweeper_map", at[0], at[1]);
    }

    /** The main screen's total sweep, started; the robot of each test is a new one (HostedApplication). */
    private AppDriver startTotalSweep(Robot robot) throws Exception {
        AppDriver app = open().startMain();
        app.click("tab_total_sweep");
        app.click("layout_start");
        assertTrue(app.waitUntil(() -> robot.state == Robot.SWEEPING, 10000));
        return app;
    }

    private static int cleanTimes(Robot robot, int room) {
        return robot.rooms.getAsJsonArray("value").get(room).getAsJsonObject().get("cleanTimes").getAsInt();
    }

    /** No prompt over the screen to take the taps and back presses: firmware up to date, survey and guide seen. */
    private static void noPrompts() {
        SweepPlanTest.noFirmwarePrompt();
        PrefsHelper.setQuestionnaireNextTime(RuntimeEnvironment.getApplication(), Long.MAX_VALUE);
        PrefsHelper.setShowStrategyGuide(RuntimeEnvironment.getApplication(), sn(), "night", false);
    }

    private static void idle(Robot robot) {
        robot.state = Robot.FULL;
        robot.subState = 0;
        robot.elec = 100;
    }

    private static String sn() {
        return "55041028201B0026";
    }
}
