package com.qihoo.smarthome.sweeper.ui.dialog;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.huawei.HuaweiMainActivity;
import com.qihoo.smarthome.sweeper2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The sweep-strategy guide the main screen offers once, and the ship-power notice that closes the plug-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MainScreenDialogsTest {

    @Test
    public void strategyGuideSetsQuietHoursAndShipPowerCloses() throws Exception {
        // an H8 whose ship-power switch reads 0; a device of its own, as the app keeps each device it met in memory
        String sn = "55041028201B0008";
        System.setProperty("stub.robot.model", "H8");
        System.setProperty("stub.robot.shipPowerSwitch", "0");
        try {
            Robot robot = Robot.get(sn);
            JsonObject none = new JsonObject();
            none.add("value", new JsonArray());
            robot.strategies = none;
            robot.timerStatus = 0;
            // the host starts the plug-in for that device
            AppDriver app = new AppDriver();
            app.launch(new Intent(RuntimeEnvironment.getApplication(), HuaweiMainActivity.class)
                    .putExtra("role", "owner").putExtra("sn", sn), -1);
            app.settle(500);
            app.click("btn_confirm");
            String notice = RuntimeEnvironment.getApplication().getString(R.string.ship_power_switch_tips);
            assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_do_not_disturb_guide_sample", 0) != null
                    && app.dump().contains(notice), 20000));
            // the guide's OK (both dialogs have one)
            app.find("layout_do_not_disturb_guide_sample", 0).getRootView().findViewById(R.id.text_ok).performClick();
            assertTrue(app.waitUntil(() -> robot.strategies.toString().contains("79200"), 10000));

            Activity main = app.top();
            app.click("text_ok");
            assertTrue(app.waitUntil(main::isFinishing, 5000));
        } finally {
            System.clearProperty("stub.robot.model");
            System.clearProperty("stub.robot.shipPowerSwitch");
        }
    }
}
