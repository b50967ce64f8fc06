/*
 * Holds the app's push settings as public fields with chainable setters, each returning the same
 * config so calls can be strung together; only logging, the heartbeat and boot wake-up have
 * setters, and the other fields are assigned directly.
 */
package com.qihoo.pushsdk.cx;

import android.content.Intent;

/**
 * The app's push settings, given to {@link PushClientAgent#init}.
 */
public class PushConfig {

    public boolean logcatLog;
    public boolean fileLog;
    public String fileLogPath;
    /** Heartbeat (ms) used when the dispatcher names none. */
    public int heartBeatTimeOut = 60 * 1000;
    /** Wake the push service at boot (enables PushWakeUpReceiver). */
    public boolean bootKeepLive;
    public boolean foregroundKeepAlive;
    public int notificationIconResId;
    /**
     * Both notification defaults are copied from PushService's static values when the config is
     * constructed, so later changes to those statics do not reach an existing config.
     */
    public String notificationChannelName = PushService.sNotificationChannelName;
    public String notificationMsg = PushService.sNotificationMsg;
    public Intent notificationPendingIntent;

    public PushConfig setLogcatLog(boolean logcatLog) {
        this.logcatLog = logcatLog;
        return this;
    }

    public PushConfig setFileLog(boolean fileLog) {
        this.fileLog = fileLog;
        return this;
    }

    public PushConfig setFileLogPath(String fileLogPath) {
        this.fileLogPath = fileLogPath;
        return this;
    }

    public PushConfig setHeartBeatTimeOut(int heartBeatTimeOut) {
        this.heartBeatTimeOut = heartBeatTimeOut;
        return this;
    }

    public PushConfig setBootKeepLive(boolean bootKeepLive) {
        this.bootKeepLive = bootKeepLive;
        return this;
    }
}
