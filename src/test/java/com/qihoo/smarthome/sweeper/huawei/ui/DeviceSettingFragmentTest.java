package com.qihoo.smarthome.sweeper.huawei.ui;

import com.huawei.a.a.a.a_2;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The device settings page, opened from the main screen's settings button as the owner does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class DeviceSettingFragmentTest {

    private static final String SN = "55041028201B0026";

    private AppDriver openSettings() throws Exception {
        AppDriver app = new AppDriver().startMain();
        app.click("button_share");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_item_device_name", 0) != null, 10000));
        app.settle(1000); // the page ignores taps within 800 ms of the last one
        return app;
    }

    /**
     * Location: back closes the picker only, its third room goes to the host; volume: the wheel a finger turns goes to
     * the robot and the page.
     */
    @Test
    public void roomAndVolumeThroughHostAndRobot() throws Exception {
        AppDriver app = openSettings();
        app.click("layout_item_device_room");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_picker_item", 2) != null, 5000));
        app.back();
        assertTrue(app.dump(), app.find("layout_picker_item", 0) == null);
        assertTrue(app.dump(), app.find("layout_item_device_room", 0) != null);
        app.settle(1000);
        app.click("layout_item_device_room");
        String room = app.top().getString(com.qihoo.smarthome.sweeper2.R.string.bedroom);
        app.click("layout_picker_item", 2);
        assertTrue(app.waitUntil(() -> a_2.a().devices.values().stream().anyMatch(d -> room.equals(d.room)), 5000));
        Robot robot = Robot.find(SN);
        robot.vol = 5;
        app.settle(1000);
        app.click("layout_item_set_volume");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("wheel_volume", 0) != null, 5000));
        app.drag("wheel_volume", 60, 110, 60, 20, 500); // one level up
        app.click("btn_confirm");
        assertTrue(app.dump(), app.waitUntil(() -> robot.vol == 6, 10000));
        assertTrue(app.dump(), app.waitForText("60%", 5000));
    }

    /** LED switch to the robot; rename: an empty name is refused with its message, a new one reaches the host. */
    @Test
    public void renameDeviceThroughHost() throws Exception {
        AppDriver app = openSettings();
        Robot robot = Robot.find(SN);
        int before = robot.led;
        app.click("layout_item_led_switch");
        assertTrue(app.dump(), app.waitUntil(() -> robot.led != before, 10000));
        app.settle(1000);
        app.click("layout_item_device_name");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("edit_name", 0) != null, 3000));
        app.text("edit_name", "");
        app.click("btn_confirm");
        assertEquals(app.top().getString(com.qihoo.smarthome.sweeper2.R.string.modify_device_name_failed),
                ShadowToast.getTextOfLatestToast());
        app.settle(1000);
        app.click("layout_item_device_name");
        app.text("edit_name", "Hall bot");
        app.click("btn_confirm");
        assertTrue(app.waitUntil(() -> a_2.a().devices.values().stream().anyMatch(d -> "Hall bot".equals(d.name)), 5000));
    }
}
