package com.qihoo.smarthome.sweeper.huawei.ui;

import com.contrarywind.view.WheelView;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Quiet hours from the settings page: equal times are refused, other times reach the robot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class QuietHoursEditerFragmentTest {

    private void wheel(AppDriver app, String id, int item) throws Exception {
        ((WheelView) app.find(id, 0)).setCurrentItem(item);
        app.settle(100);
    }

    @Test
    public void quietHoursSavedToRobot() throws Exception {
        AppDriver app = new AppDriver().startMain();
        app.click("button_share");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_item_quiet_hours", 0) != null, 10000));
        app.settle(1000); // the page ignores taps within 800 ms of the last one
        app.click("layout_item_quiet_hours");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_add", 0) != null, 10000));
        app.click("text_add");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("wheel_end_hour", 0) != null, 5000));
        wheel(app, "wheel_start_hour", 23);
        wheel(app, "wheel_start_minute", 0);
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
        assertTrue(app.dump(), app.waitUntil(() -> robot.strategies.toString().contains("82800")
                && robot.strategies.toString().contains("25200"), 10000));
    }
}
