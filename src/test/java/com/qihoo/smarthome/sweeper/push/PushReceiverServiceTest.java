/*
 * Sends device reports to the main screen by two routes: the push server stub, and the push SDK's
 * onMessageArrived with a hand-built body. report wraps a data object in the event-4 envelope with
 * the serial and infoType, and pushBody base64-encodes that envelope with a device type and an
 * encrypt flag. robot updates the shared cloud robot under its lock, and tearDown restores full
 * charge for later tests. The tests check screen text for state and battery, which bodies are
 * dropped, and how firmware progress reports drive listener calls.
 */
package com.qihoo.smarthome.sweeper.push;

import com.google.gson.JsonObject;
import com.qihoo.pushsdk.cx.PushLocalService;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.stub.push.PushServer;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.state.OtaUpdateManager;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.state.SweeperListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Device reports through the push connection to the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PushReceiverServiceTest {

    private static final String SN = "55041028201B0026";

    /** The event a device report travels in (event 4, status 20001). */
    private static String statusReport(Robot robot) {
        // Reads the robot's current status, so state and charge must be set before this is called.
        return report(SN, "20001", robot.status());
    }

    private static String report(String sn, String infoType, JsonObject data) {
        JsonObject protocol = new JsonObject();
        protocol.addProperty("infoType", infoType);
        protocol.add("data", data);
        protocol.addProperty("online", 1);
        JsonObject head = new JsonObject();
        head.addProperty("event", 4);
        head.addProperty("sn", sn);
        head.addProperty("taskid", "");
        head.addProperty("createTime", System.currentTimeMillis() / 1000);
        head.add("data", protocol);
        return head.toString();
    }

    /** The push body as the SDK hands it to the app. */
    private static String pushBody(int devType, int encrypt, String eventHead) {
        JsonObject push = new JsonObject();
        push.addProperty("devType", devType);
        push.addProperty("encrypt", encrypt);
        push.addProperty("data", Base64.getEncoder().encodeToString(eventHead.getBytes(StandardCharsets.UTF_8)));
        return push.toString();
    }

    private static Robot robot(int state, int elec) {
        Robot robot = Robot.get(SN);
        // Both fields are written under the robot's lock so a reader holding the same lock sees
        // them together.
        synchronized (robot) {
            robot.state = state;
            robot.elec = elec;
        }
        return robot;
    }

    @After
    public void tearDown() {
        // the robot model is shared by the tests of the JVM
        robot(Robot.FULL, 100);
    }

    @Test
    public void loginBindsPushAndAReportChangesTheMainScreen() throws Exception {
        robot(Robot.FULL, 100);
        // the robot's state reaches the main screen only as a reply over the bound push connection
        AppDriver app = new AppDriver().startMain();
        assertTrue(app.waitForText("Fully charged", 10000));

        PushServer.publish(statusReport(robot(Robot.PAUSED, 57)));
        assertTrue(app.waitForText("Paused", 10000));
        assertTrue(app.waitForText("Battery 57%", 1000));
    }

    @Test
    public void onlyNewSweeperMessagesChangeTheScreen() throws Exception {
        robot(Robot.FULL, 100);
        AppDriver app = new AppDriver().startMain();
        android.content.Context context = RuntimeEnvironment.getApplication();
        Robot robot = robot(Robot.PAUSED, 57);
        // Id 9001 is used here so that the repeat below counts as a duplicate.
        PushLocalService.onMessageArrived(context, pushBody(3, 0, statusReport(robot)), 9001);
        assertTrue(app.waitForText("Paused", 5000));

        String standby = statusReport(robot(Robot.IDLE, 11));
        // a message id seen before, another device type, data that does not decrypt: all dropped
        PushLocalService.onMessageArrived(context, pushBody(3, 0, standby), 9001);
        PushLocalService.onMessageArrived(context, pushBody(0, 0, standby), 9002);
        PushLocalService.onMessageArrived(context, pushBody(3, 1, standby), 9003);
        // Settling a full second gives any wrongly accepted body time to reach the screen before
        // the checks.
        app.settle(1000);
        assertTrue(app.dump().contains("\"Paused"));
        assertFalse(app.dump().contains("\"Standby"));

        // The same standby body with the new id 9004 is accepted, so the earlier drops came from
        // the id, type and flag, not the body.
        PushLocalService.onMessageArrived(context, pushBody(3, 0, standby), 9004);
        assertTrue(app.waitForText("Standby", 5000));
        assertTrue(app.waitForText("Battery 11%", 1000));
    }

    @Test
    public void firmwareProgressReachesListenersAndASecondUpdateRunsAgain() throws Exception {
        AppDriver app = new AppDriver().startMain();
        // a device of an older model: from 40 its progress runs on by itself, a step each 559 ms
        String sn = "S5TEST0000000001";
        Sweeper sweeper = new Sweeper();
        sweeper.setModel("S5");
        SweeperController.getInstance(sn).setSweeper(sweeper);
        AtomicInteger changes = new AtomicInteger();
        OtaUpdateManager.getInstance(sn).addListener(new SweeperListener() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        JsonObject progress = new JsonObject();
        progress.addProperty("progress", 100);
        PushServer.publish(report(sn, "21021", progress));
        // A report of 100 must change listeners exactly once.
        assertTrue(app.waitUntil(() -> changes.get() == 1, 10000));
        // the next update starts at 40 in the same session
        progress.addProperty("progress", 40);
        PushServer.publish(report(sn, "21021", progress));
        // From 40 the progress steps every 559 ms, so five seconds allows about eight steps and
        // four changes leave room for timing.
        assertTrue(app.waitUntil(() -> changes.get() >= 4, 5000));
    }
}
