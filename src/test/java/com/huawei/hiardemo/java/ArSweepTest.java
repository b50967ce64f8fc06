package com.huawei.hiardemo.java;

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
public class ArSweepTest {
    private static final String SN = "55041028201B0026";

    @Test
    public void laboratorySwitchThenArScanTapSendsArSweep() throws Exception {
        AppDriver app = new AppDriver().startMain();
        Robot robot = Robot.find(SN);
        robot.firmwareCode = 2700;
        app.click("layout_more");
        System.out.println(app.dump());
        app.click("layout_more_option", 6);
        app.settle(1500);
        System.out.println(app.dump());
        app.click("laboratory_on_off");
        System.out.println(app.dump());
        app.click("cb_agree");
        app.click("btn_commit");
        System.out.println(app.dump());
        app.back();
        app.settle(500);
        System.out.println(app.dump());
        app.click("tab_area_sweep");
        app.settle(1000);
        System.out.println(app.dump());
        app.click("layout_ar_fun_scan");
        app.settle(3000);
        System.out.println(app.dump());
        app.settle(3000);
        System.out.println(app.dump());
        android.view.View sv = app.find("surfaceview", 0);
        System.out.println("surface " + sv.getWidth() + "x" + sv.getHeight());
        app.tap("surfaceview", sv.getWidth() / 2f, sv.getHeight() * 0.7f);
        app.settle(2000);
        System.out.println(app.dump());
        System.out.println("robot state " + robot.state);
    }
}
