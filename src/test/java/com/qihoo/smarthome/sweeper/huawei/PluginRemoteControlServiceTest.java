/*
 * Builds the remote-control service under Robolectric, binds it, and sends three JSON requests
 * through the binder with one callback. The callback records its a method as an error and its b
 * method as a success, so the reply list keeps both kind and code in call order. The requests
 * cover a known functionName, a body without functionName, and an unknown functionName.
 */
package com.qihoo.smarthome.sweeper.huawei;

import android.content.Intent;

import com.huawei.a.a.a.e;
import com.huawei.a.a.a.f;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The host binds the remote-control service and calls it: known functions 2000, none -1002, unknown -1001. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PluginRemoteControlServiceTest {

    @Test
    public void answersHostCalls() {
        // The service is created before onBind is called, as the platform would do before handing
        // out a binder.
        f binder = (f) Robolectric.buildService(PluginRemoteControlService.class).create().get().onBind(new Intent());
        List<String> replies = new ArrayList<>();
        e callback = new e() {
            @Override
            public void a(int code, String msg, String data) {
                replies.add("error " + code);
            }

            @Override
            public void b(int code, String msg, String data) {
                replies.add("ok " + code);
            }
        };
        binder.a("{\"functionName\":\"deleteHomeDevice\"}", callback);
        binder.a("{\"deviceId\":\"x\"}", callback);
        binder.a("{\"functionName\":\"reboot\"}", callback);
        assertEquals("[ok 2000, error -1002, error -1001]", replies.toString());
    }
}
