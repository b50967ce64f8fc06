/*
 * Robolectric test that sets the robot to voice v1 with download progress 100 and opens the
 * voice_packet page for it. It checks the cloud's list and the "In use" marker, previews row 1,
 * chooses that row and waits until the robot holds v2.
 */
package com.qihoo.smarthome.sweeper.ui.voicepacket;

import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.ui.timingsettings.SweepPlanTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Voice packets (page "voice_packet", as the host opens it): the cloud's list, a preview, the robot's choice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class VoicePacketTest {

    static final String SN = "55041028201B0026";

    @Test
    public void listPlayAndChoose() throws Exception {
        Robot robot = Robot.get(SN);
        // Uses the robot's monitor, as the other tests do when they touch it.
        synchronized (robot) {
            robot.voiceId = "v1";
            robot.voiceProgress = 100;
        }
        SweepPlanTest.noFirmwarePrompt();
        AppDriver app = new AppDriver().startMain();
        app.page("voice_packet", SN);
        assertTrue(app.dump(), app.waitForText("Cheerful voice", 10000));
        assertTrue(app.dump(), app.waitForText("In use", 10000));
        app.click("button_play", 1);
        // While the preview plays, the row shows "Stop".
        assertTrue(app.dump(), app.waitForText("Stop", 5000));
        app.click("layout_item", 1);
        assertTrue(app.dump(), app.waitUntil(() -> "v2".equals(Robot.find(SN).voiceId), 10000));
        // "In use" must now come after "Cheerful voice" in the dump. If the label is missing,
        // indexOf gives -1 and the check stays false.
        assertTrue(app.dump(), app.waitUntil(() -> {
            String d = app.dump();
            return d.indexOf("\"In use\"") > d.indexOf("\"Cheerful voice\"");
        }, 15000));
    }
}
