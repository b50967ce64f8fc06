package com.qihoo.smarthome.sweeper.push;

import com.qihoo.common.log.Logger;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.smarthome.sweeper.AppDriver;
import com.qihoo.smarthome.sweeper.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushProbeTest {
    static Object f(Class<?> c, Object o, String n) throws Exception {
        java.lang.reflect.Field fl = c.getDeclaredField(n);
        fl.setAccessible(true);
        return fl.get(o);
    }
    @Test
    public void probe() throws Exception {
        if (Boolean.getBoolean("probe.log")) { ShadowLog.stream = System.out;
        Logger.setLogcatOverride(true);
        LogUtils.setLogcatLog(true); }
        AppDriver app = new AppDriver().start();
        app.click("btn_confirm");
        app.settle(15000);
        System.out.println(app.dump());
        System.out.println("PROBE listener=" + f(com.qihoo.pushsdk.cx.PushClientAgent.class, null, "sPushListener"));
        Object client = f(com.qihoo.pushsdk.cx.PushClientHolder.class, null, "mPushClient");
        System.out.println("PROBE client=" + client + " stopped=" + com.qihoo.pushsdk.cx.PushClientHolder.isStoped());
        if (client != null) for (String n : new String[]{"mUid","mSocketChannel","mUsedPushConfig","isConnecting","isStoped","lastRecvTimestamp","mReconnectCount","mConnection"})
            System.out.println("PROBE  " + n + "=" + f(client.getClass(), client, n));
        Object dd = f(PushDelegate.class, PushDelegate.getInstance(null), "duplicateFilter");
        System.out.println("PROBE delegate got " + f(ExpiringDedupe.class, dd, "keys"));
        System.out.println("PROBE next service " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedService());
        Object clients = f(com.qihoo.smarthome.stub.push.PushServer.class, null, "sClients");
        System.out.println("PROBE server clients=" + clients + " pending=" + f(com.qihoo.smarthome.stub.push.PushServer.class, null, "sPending").toString().length());
        for (Object c : (java.util.List<?>) clients) System.out.println("PROBE  appId=" + f(c.getClass(), c, "appId"));
        for (Thread t : Thread.getAllStackTraces().keySet()) { System.out.println("PROBE thread " + t.getName() + " " + t.getState()); for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().contains("qihoo") || e.getClassName().contains("net.") || e.getClassName().contains("robolectric")) System.out.println("PROBE    at " + e); }
    }
}
