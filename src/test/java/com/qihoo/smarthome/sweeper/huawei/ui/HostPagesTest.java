/*
 * Exercises the pages the host is asked to show and the exits that close the plug-in. openSettings
 * resets every host device's deleted flag, starts the main screen and taps through to the settings
 * page, waiting out its tap guard. The first test starts from launch, accepts the first dialog and
 * the firmware dialog, and checks the value the host records for the last page requested; settings
 * rows then set that value in turn. The second checks that cancelling at launch, refusing the
 * clause and deleting the device each finish the open activity.
 */
package com.qihoo.smarthome.sweeper.huawei.ui;

import android.app.Activity;

import com.huawei.a.a.a.a_2;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.SweeperApplication;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pages the host shows for the plug-in (device info, network, upgrade), the plug-in's own device-info, network
 * and firmware pages, and the ways out: refusing the privacy policy or the clause, and deleting the device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class HostPagesTest {

    private static final String SN = "55041028201B0026";

    private AppDriver openSettings() throws Exception {
        // Reset first so a deleted flag left by an earlier test does not carry into this one.
        for (a_2.Device d : a_2.a().devices.values()) d.deleted = false;
        AppDriver app = new AppDriver().startMain();
        app.click("button_share");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_item_device_name", 0) != null, 10000));
        app.settle(1000);
        return app;
    }

    @Test
    public void hostPagesAndOwnInfoPages() throws Exception {
        // Clearing these first means the values checked below come from this test's own taps.
        SweeperApplication.sDeclinedVersion = "";
        a_2.a().lastHostView = 0;
        AppDriver host = new AppDriver().start();
        host.click("btn_confirm");
        // the host reports a newer firmware: its dialog opens the host's upgrade page
        assertTrue(host.dump(), host.waitUntil(() -> host.dump().contains("1.8.0"), 15000));
        host.click("btn_confirm");
        assertEquals(10002, a_2.a().lastHostView);

        AppDriver app = openSettings();
        app.click("layout_item_device_info");
        assertEquals(10001, a_2.a().lastHostView);
        app.settle(1000);
        app.click("layout_item_network_info");
        assertEquals(10003, a_2.a().lastHostView);

        // The ssid is set on the cloud's robot before the page opens, so the text can only appear
        // if the page fetched it.
        Robot.get(SN).ssid = "AtticNet";
        app.page("network_info", SN);
        assertTrue(app.dump(), app.waitForText("AtticNet", 10000));
        app.page("device_info", SN);
        assertTrue(app.dump().contains(SN));
        Activity info = app.top();
        app.click("layout_item_firmware_version");
        // The firmware row must open a new FragmentsActivity on top of the device-info page rather
        // than change that page in place.
        assertTrue(app.top() != info && app.top() instanceof FragmentsActivity);
        assertTrue(app.dump(), app.find("layout_item_sdk_version", 0) != null);
    }

    @Test
    public void refusePolicyOrClauseAndDeleteDeviceClose() throws Exception {
        AppDriver app = new AppDriver().start();
        Activity main = app.top();
        app.click("btn_cancel");
        assertTrue(main.isFinishing());

        app = openSettings();
        main = app.top();
        app.click("layout_item_refused_to_clause");
        app.click("btn_confirm");
        assertTrue(app.waitUntil(main::isFinishing, 5000));

        app = openSettings();
        main = app.top();
        try {
            app.click("layout_item_delete_device");
            app.click("btn_confirm");
            assertTrue(app.waitUntil(main::isFinishing, 5000));
            assertTrue(a_2.a().devices.values().stream().anyMatch(d -> d.deleted));
        } finally {
            // Flags are cleared in finally so a failed assertion still leaves the shared device
            // list undeleted for later tests.
            for (a_2.Device d : a_2.a().devices.values()) d.deleted = false;
        }
    }
}
