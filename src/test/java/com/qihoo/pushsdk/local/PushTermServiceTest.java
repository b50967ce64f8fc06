/*
 * Robolectric tests of how PushTermService treats a bind and a later register message. bindIntent
 * builds the bind intent: package name, app id "60009", a register id and the StackConfig
 * singleton, whose product name it sets first. The first test binds a client, then checks that the
 * ids were stored in SharePerferenceUtils, that a LocalConnection was bound and that the service
 * started itself, and finally that a register message sent over the returned binder replaces the
 * stored register id. The second test binds with a null register id and expects a binder but no
 * stored id and no connection.
 */
package com.qihoo.pushsdk.local;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.utils.SharePerferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older stack's service: what it does when a client binds with its ids, and when a bound client registers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushTermServiceTest {

    private static Intent bindIntent(String registerId) {
        Application app = RuntimeEnvironment.getApplication();
        StackConfig config = StackConfig.getInstance();
        config.setProductName("60009");
        return new Intent(app, PushTermService.class)
                .putExtra("packageName", app.getPackageName())
                .putExtra("appId", "60009")
                .putExtra("registerId", registerId)
                .putExtra("StackConfig", config);
    }

    @Test
    public void aBindingClientIsKeptAndItsRegisterIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        Intent intent = bindIntent("session-1");
        PushTermService service = Robolectric.buildService(PushTermService.class, intent).create().get();
        // The shadow bindService connects only to a registered service, and it hands over the
        // binder that onBind returned for this same intent.
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        IBinder[] bound = new IBinder[1];
        assertTrue(app.bindService(intent, new android.content.ServiceConnection() {
            @Override
            public void onServiceConnected(android.content.ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(android.content.ComponentName name) {
            }
        }, 0));
        // onServiceConnected is posted to the main looper, so bound[0] stays null until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(bound[0]);

        SharePerferenceUtils prefs = SharePerferenceUtils.getInstance(app);
        assertEquals("60009", prefs.getAppId());
        assertEquals("session-1", prefs.getRegisterId());
        assertEquals("60009", prefs.getProductName());
        // it binds the remote push service for the client and starts itself to outlive the binding
        assertTrue("remote bind", shadowApp.getBoundServiceConnections().stream().anyMatch(c -> c instanceof LocalConnection));
        boolean startsItself = false;
        // getNextStartedService removes each intent it returns, so the loop drains the queue and
        // stops at null.
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
            startsItself |= i.getComponent() != null && i.getComponent().getClassName().equals(PushTermService.class.getName());
        }
        assertTrue("starts itself", startsItself);

        // a bound client registers again with other ids: they are kept for the next restart
        Message register = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putString("packageName", app.getPackageName());
        data.putString("appId", "60009");
        data.putString("registerId", "session-2");
        data.putParcelable("stackConfig", StackConfig.getInstance());
        register.setData(data);
        new Messenger(bound[0]).send(register);
        // The Messenger's handler runs on the main looper, so the register takes effect only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("session-2", prefs.getRegisterId());
    }

    @Test
    public void aBindWithoutItsIdsIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = bindIntent(null);
        PushTermService service = Robolectric.buildService(PushTermService.class, intent).create().get();
        SharePerferenceUtils prefs = SharePerferenceUtils.getInstance(app);
        prefs.setRegisterId(null);
        assertNotNull(service.onBind(intent));
        assertNull(prefs.getRegisterId());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
