package com.qihoo.smarthome.sweeper.ui;

import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MainScreenTest {

    @Test
    public void privacyPolicyThenRobotStateAndStartSweep() throws Exception {
        AppDriver app = new AppDriver().start();
        assertTrue(app.dump().contains("btn_confirm"));
        app.click("btn_confirm");
        assertTrue(app.waitForText("Fully charged", 15000));
        app.click("layout_start");
        assertTrue(app.waitUntil(() -> Robot.find(sn()).state == Robot.SWEEPING, 10000));
        assertTrue(app.waitForText("Sweeping", 10000));
    }

    private static String sn() {
        return "55041028201B0026";
    }
}
