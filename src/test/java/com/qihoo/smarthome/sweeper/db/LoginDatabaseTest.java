/*
 * Drives the app through login and device sync, then reads back what the stores hold. The first
 * test starts the main screen and compares the stored user with the host account stub, the device
 * row with the cloud's robot model, and the text for error 2001 from both the error handler and
 * the preferences. The second publishes two error reports over the push stub and expects only the
 * code with a known text to be stored as a message. The third calls syncDevice directly three
 * times for one serial and counts rows after each step.
 */
package com.qihoo.smarthome.sweeper.db;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.stub.host.HostAccount;
import com.qihoo.smarthome.stub.push.PushServer;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.SweeperMessage;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.entity.UserInfo;
import com.qihoo.smarthome.sweeper.net.entity.DeviceInfo;
import com.qihoo.smarthome.sweeper.push.ErrorHandler;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.state.SweeperMessageStore;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper.user.UserInfoRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Login from the start writes the user, the device rows and the error texts; device errors become messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LoginDatabaseTest {
    private static final String SN = "55041028201B0026";

    @Test
    public void loginStoresSessionDeviceSupportAndErrorTexts() throws Exception {
        // startMain runs the whole login path, so every lookup below depends on it having
        // finished.
        new AppDriver().startMain();
        UserInfo user = UserInfoRepository.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
        assertEquals(HostAccount.sessionId, user.getSessionId());
        assertEquals(HostAccount.qid, user.getQid());
        assertEquals(HostAccount.pushKey, user.pushKey);

        Sweeper sweeper = SweeperController.querySweeper(SN);
        assertNotNull(sweeper);
        assertEquals(Robot.find(SN).model, sweeper.getModel());
        assertEquals(1, SweeperController.querySweeperSupport(SN).getRoomSweep());

        assertEquals("Left wheel stuck", ErrorHandler.getErrorDesc(2001));
        assertEquals("Left wheel stuck", PrefsHelper.getErrorList(RuntimeEnvironment.getApplication()).get(2001));
    }

    @Test
    public void deviceErrorBecomesStoredMessageOnlyWithText() throws Exception {
        AppDriver app = new AppDriver().startMain();
        // Clearing first means the single message counted below can only come from this test's
        // reports.
        SweeperMessageStore.deleteBySn(SN);
        // 9999 is published first; the expected single stored message with code 2002 shows that
        // this code produced none.
        publishError(9999);
        publishError(2002);
        assertTrue(app.waitUntil(() -> !SweeperMessageStore.queryBySn(SN).isEmpty(), 10000));
        // Waiting for the first message and then settling 500 ms more gives a late message from
        // the other report time to arrive, so the size check can catch it.
        app.settle(500);
        List<SweeperMessage> messages = SweeperMessageStore.queryBySn(SN);
        assertEquals(1, messages.size());
        assertEquals(2002, messages.get(0).getCode());
        assertEquals("Right wheel stuck", messages.get(0).getMsg());
        SweeperMessageStore.deleteBySn(SN);
        assertTrue(SweeperMessageStore.queryBySn(SN).isEmpty());
    }

    @Test
    public void syncAgainReplacesSupportRowAndKeepsLocalState() {
        SweeperController.syncDevice(device("Kitchen", "{\"mop\":1,\"roomSweep\":1}"));
        Sweeper sweeper = SweeperController.querySweeper("SN-SYNC");
        // An error set locally here must still be there after the next sync, while the title
        // follows the synced value.
        sweeper.setError(2005);
        SweeperController.updateSweeper(sweeper);

        // The second sync changes mop from 1 to 0, so the support row must be replaced rather than
        // a second one added.
        SweeperController.syncDevice(device("Hall", "{\"mop\":0,\"roomSweep\":1}"));
        sweeper = SweeperController.querySweeper("SN-SYNC");
        assertEquals("Hall", sweeper.getTitle());
        assertEquals(2005, sweeper.getError());
        assertEquals(1, rows(SweeperSupport.class));
        SweeperSupport support = SweeperController.querySweeperSupport("SN-SYNC");
        assertEquals(0, support.getMop());
        assertEquals(1, support.getRoomSweep());

        // A sync with a null support object must neither add nor drop the support row, nor
        // duplicate the device row.
        SweeperController.syncDevice(device("Hall", null));
        assertEquals(1, rows(SweeperSupport.class));
        assertEquals(1, rows(Sweeper.class));
    }

    /**
     * Counts every stored row of an entity type through the DAO session, not only those for this
     * serial.
     */
    private static int rows(Class<?> entity) {
        return DatabaseManager.getInstance().getDaoSession().loadAll(entity).size();
    }

    private static DeviceInfo device(String title, String support) {
        // Only title and support vary; the support text is parsed to a JSON tree, or passed as
        // null.
        return new DeviceInfo(3, "SN-SYNC", title, "H9", "1.7.2", 2100, 0, 1, "", "", "",
                System.currentTimeMillis(), support == null ? null : JsonParser.parseString(support), "");
    }

    private static void publishError(int code) {
        // The code sits inside data.msg, infoType 20003 marks the payload, and the head carries
        // event 4 and the serial, the same envelope the push tests build.
        JsonObject data = JsonParser.parseString("{\"msg\":{\"code\":" + code + "}}").getAsJsonObject();
        JsonObject protocol = new JsonObject();
        protocol.addProperty("infoType", "20003");
        protocol.add("data", data);
        protocol.addProperty("online", 1);
        JsonObject head = new JsonObject();
        head.addProperty("event", 4);
        head.addProperty("sn", SN);
        head.addProperty("taskid", "");
        head.addProperty("createTime", System.currentTimeMillis() / 1000);
        head.add("data", protocol);
        PushServer.publish(head.toString());
    }
}
