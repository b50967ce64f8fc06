/*
 * Drives the quiet-hours list and editor from the settings page and checks the robot stub's
 * strategies afterwards. wheel sets a picker directly and settles the looper, quietHours renders
 * the robot's entries as start-end seconds, and openList walks from the main screen to the list.
 * Failures are staged by marking the robot offline or by stopping the cloud with the sweep plan
 * test's helpers, after which the same editor is saved again.
 */
package com.qihoo.smarthome.sweeper.huawei.ui;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanTest.cloudDown;
import static com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanTest.cloudUp;
import static com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanTest.networkError;
import static org.junit.Assert.assertTrue;

/** Quiet hours from the settings page: equal times are refused, other times reach the robot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class QuietHoursEditerFragmentTest {

    private void wheel(AppDriver app, String id, int item) throws Exception {
        ((WheelView) app.find(id, 0)).setCurrentItem(item);
        app.settle(100);
    }

    private static final String SN = "55041028201B0026";

    /** The robot's quiet hours, "start-end" each. */
    private static String quietHours() {
        StringBuilder out = new StringBuilder();
        Robot robot = Robot.find(SN);
        // A missing robot or no value array yields an empty string, which never equals an expected
        // list.
        if (robot != null && robot.strategies.has("value")) {
            for (JsonElement e : robot.strategies.getAsJsonArray("value")) {
                // Entries are joined by commas in array order; start 23 h and end 6 h come out as
                // 82800-21600.
                out.append(out.length() > 0 ? "," : "").append(e.getAsJsonObject().get("startTime").getAsInt())
                        .append('-').append(e.getAsJsonObject().get("endTime").getAsInt());
            }
        }
        return out.toString();
    }

    /** The quiet hours list, from the settings page. */
    private AppDriver openList() throws Exception {
        AppDriver app = new AppDriver().startMain();
        app.click("button_share");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_item_quiet_hours", 0) != null, 10000));
        app.settle(1000); // the page ignores taps within 800 ms of the last one
        app.click("layout_item_quiet_hours");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_add", 0) != null, 10000));
        return app;
    }

    /** Saved again after a refusal (robot offline) and a network error: one entry, with the wheels' last times. */
    @Test
    public void newEntrySentAgainAfterFailures() throws Exception {
        // An empty value array starts the list with no entries, so one expected entry shows the
        // retries added no duplicates.
        Robot.get(SN).strategies.add("value", JsonParser.parseString("[]"));
        AppDriver app = openList();
        app.click("text_add");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("wheel_end_hour", 0) != null, 5000));
        wheel(app, "wheel_start_hour", 23);
        wheel(app, "wheel_end_hour", 7);
        Robot.find(SN).online = false;
        app.click("btn_set_ok");
        assertTrue(app.dump(), app.waitForText("device offline", 5000));
        // The port returned here is handed back to cloudUp, so the two calls come in pairs.
        int port = cloudDown();
        app.click("btn_set_ok");
        networkError(app);
        cloudUp(port);
        // End hour moves from 7 to 6 after the failures, so the expected 21600 proves the last
        // wheel values were sent, not those of the failed tries.
        wheel(app, "wheel_end_hour", 6);
        app.click("btn_set_ok");
        assertTrue(quietHours() + app.dump(), app.waitUntil(() -> quietHours().equals("82800-21600"), 10000));
    }

    /** Delete confirmed again after a network error: the other entry stays. */
    @Test
    public void deleteAgainAfterNetworkError() throws Exception {
        String entry = ",\"active\":false,\"unlock\":true}";
        // Two entries, 79200-28800 and 3600-7200; the first row is tapped for deletion, so only
        // the second may remain.
        Robot.get(SN).strategies.add("value", JsonParser.parseString("[{\"startTime\":79200,\"endTime\":28800" + entry
                + ",{\"startTime\":3600,\"endTime\":7200" + entry + "]"));
        AppDriver app = openList();
        app.click("layout_item");
        app.click("text_delete");
        int port = cloudDown();
        app.click("btn_confirm");
        networkError(app);
        cloudUp(port);
        app.click("text_delete");
        app.click("btn_confirm");
        assertTrue(quietHours() + app.dump(), app.waitUntil(() -> quietHours().equals("3600-7200"), 10000));
    }

    @Test
    public void quietHoursSavedToRobot() throws Exception {
        AppDriver app = openList();
        app.click("text_add");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("wheel_end_hour", 0) != null, 5000));
        wheel(app, "wheel_start_hour", 23);
        wheel(app, "wheel_start_minute", 0);
        // Equal start and end times must bring the refusal text before anything is sent.
        wheel(app, "wheel_end_hour", 23);
        wheel(app, "wheel_end_minute", 0);
        app.click("btn_set_ok");
        String equal = app.top().getString(R.string.error_quiet_hours_on_and_off_time_can_not_equal);
        assertTrue(app.dump(), app.waitForText(equal, 3000));
        app.click("btn_confirm");
        wheel(app, "wheel_end_hour", 7);
        app.click("btn_set_ok");
        if (app.find("btn_confirm", 0) != null) app.click("btn_confirm"); // keep the timers
        Robot robot = Robot.find("55041028201B0026");
        // 23 h is 82800 s and 7 h is 25200 s; searching the strategy text for both accepts the
        // entry wherever it sits in the array.
        assertTrue(app.dump(), app.waitUntil(() -> robot.strategies.toString().contains("82800")
                && robot.strategies.toString().contains("25200"), 10000));
    }
}
