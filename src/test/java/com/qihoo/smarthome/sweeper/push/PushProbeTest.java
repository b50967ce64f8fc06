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
    @Test
    public void probe() throws Exception {
        if (Boolean.getBoolean("probe.log")) { ShadowLog.stream = System.out;
        Logger.setLogcatOverride(true);
        LogUtils.setLogcatLog(true); }
        AppDriver app = new AppDriver().start();
        app.click("btn_confirm");
        app.settle(15000);
        System.out.println(app.dump());
    }
}
