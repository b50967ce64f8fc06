package com.qihoo.smarthome.sweeper.ui.dialog;

import android.widget.TextView;

import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The consumables page: a row's reset opens the maintenance guide, whose reset clears the robot's hours. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ConsumableMaintenanceGuideDialogFragmentTest {

    @Test
    public void guideResetsConsumable() throws Exception {
        AppDriver app = new AppDriver().startMain();
        Robot robot = Robot.find("55041028201B0026");
        robot.consumables.replaceAll((k, v) -> 360000L);
        app.page("consumable_maintenance", "55041028201B0026");
        // the rows are bound again when the robot's hours come in: a tap just before that would be lost
        assertTrue(app.dump(), app.waitForText("100 h used", 10000));
        app.click("btn_reset", 0);
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_reset", 0) != null, 5000));
        assertTrue(app.dump(), ((TextView) app.find("text_title", 0)).getText().length() > 0);
        app.click("text_reset");
        assertTrue(app.dump(), app.waitUntil(() -> robot.consumables.containsValue(0L)
                && app.find("text_reset", 0) == null, 10000));
    }
}
