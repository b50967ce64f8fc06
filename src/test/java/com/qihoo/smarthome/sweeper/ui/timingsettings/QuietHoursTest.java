/*
 * Robolectric test that opens Settings from the main screen, goes into the quiet-hours list and
 * uses the editor. It reads the robot's strategies through SweepPlanTest.strategies() and helpers
 * to turn the time wheels.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.google.gson.JsonObject;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanTest.strategies;
import static com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanTest.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Quiet hours: main screen, Settings, "quiet hours" list, the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class QuietHoursTest {

    /**
     * Lists each quiet-hours entry as "start-end" in seconds of the day, with no separator between
     * entries.
     */
    private static String quietHours() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < strategies().size(); i++) {
            JsonObject q = strategies().get(i).getAsJsonObject();
            // Only inactive entries count as quiet hours, while timers are the active ones. For
            // example, 23:00 to 07:00 gives "82800-25200".
            if (!q.get("active").getAsBoolean()) {
                out.append(q.get("startTime").getAsInt()).append('-').append(q.get("endTime").getAsInt());
            }
        }
        return out.toString();
    }

    @Test
    public void setRefuseEqualTimesAndDelete() throws Exception {
        AppDriver app = SweepPlanTest.mainWith("[]");
        app.click("button_share");
        app.click("layout_item_quiet_hours");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_add", 0) != null, 10000));
        app.click("text_add");
        wheel(app, "wheel_start_hour", 23);
        wheel(app, "wheel_end_hour", 23);
        app.click("btn_set_ok");
        // Equal start and end hours are refused with a message.
        assertTrue(app.dump(), app.waitForText("Start and end times cannot be the same", 3000));
        app.click("btn_confirm");
        app.settle(1000);
        // The refused entry was not saved.
        assertEquals("", quietHours());

        // The start wheel keeps 23, so the entry becomes 23:00 to 07:00.
        wheel(app, "wheel_end_hour", 7);
        app.click("btn_set_ok");
        assertTrue(strategies() + app.dump(), app.waitUntil(() -> quietHours().equals("82800-25200"), 10000));
        assertTrue(app.dump(), app.waitForText("23:00", 10000));

        app.click("layout_item");
        app.click("text_delete");
        app.click("btn_confirm");
        // Deleting the only entry leaves the strategies empty.
        assertTrue(strategies() + app.dump(), app.waitUntil(() -> strategies().size() == 0, 10000));
    }
}
