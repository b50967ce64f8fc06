/*
 * Registers one receiver for both bus actions and records each action in arrival order. The first
 * test logs in with an auth code the host never issued while a page is open, expects errno 103,
 * one unauthorized broadcast and the sign-in dialog, and checks that confirming finishes the page.
 * It then shortens the stub session through a system property, lets it lapse, and expects a
 * started sweep to meet 102 and only the overdue broadcast; a fresh login lets requests succeed
 * without broadcasts. The cookie test checks what the cookie jar attaches for the stored user.
 */
package com.qihoo.smarthome.sweeper.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.http.AppConfig;
import com.qihoo.smarthome.stub.host.HostAccount;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;
import com.qihoo.smarthome.sweeper.entity.UserInfo;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.user.UserInfoRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud replies with errno 102/103 reach the app's error listener, which tells the app over the one broadcast bus: the
 * open page asks the user to sign in again and then every page closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RequestErrorTest {
    /**
     * Actions are kept in arrival order, so comparing the list's string also checks that exactly
     * one arrived.
     */
    private final List<String> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent.getAction());
        }
    };

    private static final String SN = "55041028201B0026";

    @Test
    public void errno103And102ReachTheBusOthersDoNot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastHelper.getInstance(app).registerReceiver(receiver, new IntentFilter("com.qihoo.smarthome.unauthorized"));
        LocalBroadcastHelper.getInstance(app).registerReceiver(receiver, new IntentFilter("com.qihoo.smarthome.sid.overdue"));

        // a page is open when the cloud refuses an auth code the host never issued
        AppDriver driver = new AppDriver().start();
        driver.page("device_info", SN);
        Activity page = driver.top();
        assertEquals(103, LoginApi.getInstance().login("forged", SN, "", "", "{}")
                .blockingFirst().getErrno());
        // Idling the main looper lets posted delivery run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.qihoo.smarthome.unauthorized]", received.toString());
        assertTrue(driver.waitForText("Your sign-in has expired. Please sign in again.", 5000));
        driver.click("btn_confirm");
        assertTrue("the open pages close", page.isFinishing());

        // the cloud ends the session after stub.cloud.sessionSeconds: the main screen's next request (a sweep started)
        // meets 102, and its page asks to sign in again; after the next login the cloud answers again
        AppDriver main = new AppDriver().startMain();
        received.clear();
        // The two second session is set before the 2.5 s settle, so it has lapsed when the sweep
        // is started.
        System.setProperty("stub.cloud.sessionSeconds", "2");
        try {
            main.settle(2500);
            main.click("layout_start");
            assertTrue(main.waitForText("Your sign-in has expired. Please sign in again.", 10000));
            assertTrue(received.toString(), received.contains("com.qihoo.smarthome.sid.overdue"));
            assertTrue(received.toString(), !received.contains("com.qihoo.smarthome.unauthorized"));
            Activity top = main.top();
            main.click("btn_confirm");
            assertTrue("the open pages close", top.isFinishing());
            received.clear();
            // A freshly issued auth code logs in again; the follow-up invite request must then
            // succeed with no broadcast.
            assertEquals(0, LoginApi.getInstance().login(HostAccount.issueAuthCode(), SN, "", "", "{}").blockingFirst().getErrno());
            assertEquals(0, LoginApi.getInstance().getInviteCode(SN).blockingFirst().getErrno());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(received.toString(), received.isEmpty());
        } finally {
            // Cleared in finally so the short session does not reach later tests in the same JVM.
            System.clearProperty("stub.cloud.sessionSeconds");
        }
    }

    @Test
    public void cookieJarSendsHostUserCredentialsOverHttpsOnly() {
        UserInfoRepository users = UserInfoRepository.getInstance(RuntimeEnvironment.getApplication());
        users.refreshUserInfo();
        UserInfo user = users.getUserInfo();
        assertEquals(HostAccount.qid, user.getQid());
        assertEquals(HostAccount.nickName, user.mNickname);
        // q is URL-encoded and the session id holds a space: the jar is expected to send q decoded
        // as u=me&n=1, sid with the space as '+', and no cookie for the empty t.
        user.q = "u%3Dme%26n%3D1";
        user.t = "";
        user.sessionId = "a b";

        List<Cookie> cookies = AppConfig.cookieJar.loadForRequest(HttpUrl.get("https://cloud.example/login"));
        StringBuilder sent = new StringBuilder();
        for (Cookie c : cookies) sent.append(c.name()).append('=').append(c.value()).append(';');
        assertEquals("q=u=me&n=1;qid=" + HostAccount.qid + ";sid=a+b;", sent.toString());
        // The same request over plain http must get no cookies at all.
        assertTrue(AppConfig.cookieJar.loadForRequest(HttpUrl.get("http://cloud.example/login")).isEmpty());
    }
}
