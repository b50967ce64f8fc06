// Starts and stops the stand-ins this program runs with in place of the host app, the cloud and the robot: the push
// server, the cloud server (which points the app's API and download clients at itself), the AR pose service and the
// host SDK, initialised with the host context as the host app does before it opens the plug-in.
package com.qihoo.smarthome.stub;

import android.content.Context;

import com.qihoo.smarthome.stub.ar.ArPoseServer;
import com.qihoo.smarthome.stub.cloud.CloudServer;
import com.qihoo.smarthome.stub.push.PushServer;

public class StandIns {
    private static boolean started;

    /**
     * Starts the push, cloud and AR pose servers once; call it before the app's Application is created, so that the app's
     * clients are made with the stand-ins' addresses. Each call also initialises the host SDK once a host context
     * (the running Application) exists, so call it again after the Application is up.
     */
    public static synchronized void start() {
        if (!started) {
            PushServer.start();
            CloudServer.start();
            ArPoseServer.start();
            started = true;
        }
        Context host = com.qihoo360.replugin.a_2.b();
        if (host != null) {
            com.huawei.a.a.a.a_2.a().a(host, null);
        }
    }

    public static synchronized void stop() {
        if (started) {
            CloudServer.stop();
            ArPoseServer.stop();
            PushServer.stop();
            started = false;
        }
    }
}
