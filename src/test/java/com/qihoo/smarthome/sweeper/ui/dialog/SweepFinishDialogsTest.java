package com.qihoo.smarthome.sweeper.ui.dialog;

import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the main screen offers when a sweep ends: the smart-area guide the first time, the rating after three. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SweepFinishDialogsTest {

    private static final String SN = "55041028201B0026";

    /** Starts a sweep from the control bar; the robot sweeps its whole route at once. */
    private void sweep(AppDriver app, Robot robot) throws Exception {
        assertTrue(app.waitUntil(() -> robot.state != Robot.RETURNING, 10000));
        robot.elec = 100;
        robot.stepsPerTick = 100000;
        app.click("layout_start");
    }

    @Test
    public void guideThenRatingAfterSweeps() throws Exception {
        AppDriver app = new AppDriver().startMain();
        Robot robot = Robot.find(SN);
        sweep(app, robot);
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_estimate_area", 0) != null, 15000));
        app.click("text_go");
        assertTrue(app.dump(), app.waitUntil(() -> app.find("btn_set_ok", 0) != null, 5000));
        app.back();

        // each sweep that runs to its end is counted from the robot's report of it: the third brings the rating
        sweep(app, robot);
        assertTrue(app.dump(), app.waitUntil(() -> app.find("layout_share_save_pic", 0) != null, 15000));
        assertNull(app.find("text_yes", 0));
        sweep(app, robot);
        assertTrue(app.dump(), app.waitUntil(() -> app.find("text_yes", 0) != null, 15000));
        app.click("text_no");
        assertEquals(-1L, PrefsHelper.getUserRatingTime(RuntimeEnvironment.getApplication()));
    }
}
