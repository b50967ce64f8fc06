package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.a.a.a.a_2;
import com.qihoo.smarthome.stub.cloud.CloudServer;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cleaning schedule: from the main screen's "More" panel to the timer list and the set-time page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SweepPlanTest {

    static final String SN = "55041028201B0026";

    /** The main screen, with the robot holding just these timers / quiet hours (JSON array) and the prompts closed. */
    static AppDriver mainWith(String strategies) throws Exception {
        Robot robot = Robot.get(SN);
        synchronized (robot) {
            robot.strategies.add("value", JsonParser.parseString(strategies));
        }
        noFirmwarePrompt();
        AppDriver app = new AppDriver().startMain();
        for (String prompt : new String[]{"later_tv", "text_cancel"}) {
            if (app.find(prompt, 0) != null) app.click(prompt);
        }
        return app;
    }

    /** The host reports the firmware up to date, so that no update prompt covers the screens (its "Update"). */
    public static void noFirmwarePrompt() {
        System.setProperty("stub.host.firmware", CloudServer.LATEST_FIRMWARE);
        for (a_2.Device device : a_2.a().devices.values()) device.firmware = CloudServer.LATEST_FIRMWARE;
    }

    static JsonArray strategies() {
        Robot robot = Robot.find(SN);
        synchronized (robot) {
            return robot.strategies.getAsJsonArray("value").deepCopy();
        }
    }

    /** Turns a time wheel to a value, as a finger does. */
    static void wheel(AppDriver app, String id, int value) throws Exception {
        Method scrolled = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        scrolled.setAccessible(true);
        scrolled.invoke(app.find(id, 0), value, true);
    }

    /** The cloud stops answering (the app's requests fail as on a network error); returns its port. */
    public static int cloudDown() {
        int port = CloudServer.start();
        CloudServer.stop();
        return port;
    }

    /** The cloud answers again on its port; its robot starts afresh, with no timers. */
    public static void cloudUp(int port) {
        System.setProperty("stub.cloud.port", String.valueOf(port));
        try {
            CloudServer.start();
        } finally {
            System.clearProperty("stub.cloud.port");
        }
        Robot.get(SN).strategies.add("value", new JsonArray());
    }

    /** Waits for the toast of a send that failed on the network. */
    public static void networkError(AppDriver app) throws Exception {
        String text = app.top().getString(com.qihoo.smarthome.sweeper2.R.string.error_network_anomaly);
        assertTrue(app.dump(), app.waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        ShadowToast.reset();
    }

    private static AppDriver openSchedule(String strategies) throws Exception {
        AppDriver app = mainWith(strategies);
        app.click("layout_more");
        app.click("layout_more_option", 4);
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_add", 0) != null, 10000));
        return app;
    }

    /** The robot's timers (active entries): "time of day in seconds/unlock" each (a one-off holds a date). */
    private static String timers() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < strategies().size(); i++) {
            JsonObject t = strategies().get(i).getAsJsonObject();
            if (t.get("active").getAsBoolean()) {
                out.append(out.length() > 0 ? "," : "").append(t.get("startTime").getAsLong() % 86400).append('/')
                        .append(t.get("unlock").getAsBoolean());
            }
        }
        return out.toString();
    }

    @Test
    public void addEditToggleAndDeleteTimer() throws Exception {
        AppDriver app = openSchedule("[]");
        app.click("text_add");
        wheel(app, "wheel_hour", 9);
        wheel(app, "wheel_minute", 30);
        app.click("btn_set_ok");
        assertTrue(timers() + app.dump(), app.waitUntil(() -> timers().equals("34200/true"), 10000));
        assertTrue(app.dump(), app.waitForText("09:30", 10000));

        app.click("layout_item");
        wheel(app, "wheel_hour", 10);
        app.click("btn_set_ok");
        assertTrue(timers() + app.dump(), app.waitUntil(() -> timers().equals("37800/true"), 10000));
        assertTrue(app.dump(), app.waitForText("10:30", 10000));

        app.click("check_box");
        assertTrue(timers() + app.dump(), app.waitUntil(() -> timers().equals("37800/false"), 10000));

        app.click("layout_item");
        app.click("text_delete");
        app.click("btn_confirm");
        assertTrue(timers() + app.dump(), app.waitUntil(() -> strategies().size() == 0, 10000));
        assertTrue(app.dump(), app.waitUntil(() -> !app.dump().contains("10:30"), 5000));
    }

    /** Quiet hours 22:00-08:00 (across midnight): a timer at 23:00 asks first; one at 08:00 sharp does not. */
    @Test
    public void timerInQuietHoursAsksFirst() throws Exception {
        String quiet = "{\"startTime\":79200,\"endTime\":28800,\"active\":false,\"unlock\":true}";
        AppDriver app = openSchedule("[" + quiet + "]");
        app.click("text_add");
        wheel(app, "wheel_hour", 23);
        wheel(app, "wheel_minute", 0);
        app.click("btn_set_ok");
        assertTrue(app.dump(), app.waitForText("The timer falls in the quiet hours.", 3000));
        app.click("btn_cancel");
        app.settle(1500);
        assertEquals("", timers());

        wheel(app, "wheel_hour", 8);
        app.click("btn_set_ok");
        assertTrue(timers() + app.dump(), app.waitUntil(() -> timers().equals("28800/true"), 10000));
        assertEquals(2, strategies().size());
    }

    /** After a send fails on the network, deleting again removes that timer only, and a one-off sent again keeps its date. */
    @Test
    public void retryAfterNetworkError() throws Exception {
        String daily = ",\"period\":[0,1,2,3,4,5,6],\"active\":true,\"unlock\":true}";
        AppDriver app = openSchedule("[{\"startTime\":28800" + daily + ",{\"startTime\":32400" + daily + "]");
        app.click("layout_item");
        app.click("text_delete");
        int port = cloudDown();
        app.click("btn_confirm");
        networkError(app);
        cloudUp(port);
        app.click("text_delete");
        app.click("btn_confirm");
        assertTrue(timers() + app.dump(), app.waitUntil(() -> timers().equals("32400/true"), 10000));

        app.click("text_add");
        wheel(app, "wheel_hour", 9);
        wheel(app, "wheel_minute", 30);
        port = cloudDown();
        app.click("btn_set_ok");
        networkError(app);
        cloudUp(port);
        wheel(app, "wheel_hour", 10);
        app.click("btn_set_ok");
        assertTrue(timers() + app.dump(), app.waitUntil(() -> timers().equals("32400/true,37800/true"), 10000));
        assertTrue(strategies().toString(), strategies().get(1).getAsJsonObject().get("startTime").getAsLong() > 86400);
    }

    /** A device the account holds but the app's database does not: adding a timer still opens the editor. */
    @Test
    public void addForDeviceWithoutRecord() throws Exception {
        AppDriver app = mainWith("[]");
        synchronized (CloudServer.class) {
            CloudServer.devices.put("55041028201B0099", "Spare robot");
        }
        app.page("sweep_plan", "55041028201B0099");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_add", 0) != null, 10000));
        app.click("text_add");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("wheel_hour", 0) != null, 5000));
    }
}
