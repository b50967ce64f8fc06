package com.qihoo.smarthome.sweeper;

import com.huawei.a.a.a.a_2;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.stub.StandIns;
import com.qihoo.smarthome.stub.cloud.CloudServer;
import com.qihoo.smarthome.stub.cloud.Robot;
import com.qihoo.smarthome.stub.host.UserProvider;

import org.robolectric.Robolectric;

/**
 * The plug-in's application as the host runs it: the host's servers and provider are up before it starts. Each run
 * (each test) meets robots, the host's devices and the cloud's device names in their first state.
 */
public class HostedApplication extends SweeperApplication {
    @Override
    public void onCreate() {
        Robot.stopAll();
        synchronized (CloudServer.class) {
            CloudServer.devices.replaceAll((sn, name) -> "Robot vacuum");
        }
        System.clearProperty("stub.host.firmware");
        a_2.a().devices.clear();
        a_2.a().lastHostView = 0;
        StandIns.start();
        Robolectric.setupContentProvider(UserProvider.class, "com.qihoo.smarthome.user");
        super.onCreate();
        if (Boolean.getBoolean("start.log")) Logger.setLogcatOverride(true);
        StandIns.start();
    }
}
