package com.qihoo.smarthome.sweeper.ui.dialog;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The sweep-strategy guide the main screen offers once, and the ship-power notice that closes the plug-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MainScreenDialogsTest {

    @Test
    public void strategyGuideSetsQuietHoursAndShipPowerCloses() throws Exception {
        Robot robot = Robot.get("55041028201B0026");
        JsonObject none = new JsonObject();
        none.add("value", new JsonArray());
        robot.strategies = none;
        robot.timerStatus = 0;
        AppDriver app = new AppDriver().startMain();
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_do_not_disturb_guide_sample", 0) != null, 10000));
        app.click("text_ok");
        assertTrue(app.waitUntil(() -> robot.strategies.toString().contains("79200"), 10000));

        // the robot stand-in reports no ship-power state, so the notice is shown as the main screen does for H8
        Activity main = app.top();
        ShipPowerSwitchDialogFragment notice = new ShipPowerSwitchDialogFragment();
        notice.setCancelable(false);
        notice.show(((FragmentActivity) main).getSupportFragmentManager(), "dialog_ship_power_switch");
        app.settle(300);
        app.click("text_ok");
        assertTrue(app.waitUntil(main::isFinishing, 5000));
    }
}
