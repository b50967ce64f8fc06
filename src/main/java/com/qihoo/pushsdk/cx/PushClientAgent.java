/*
 * The push SDK's entry point in the app process. init stores the settings and application context,
 * enables or disables the boot wake-up receiver and starts keep-alive. It then sends two
 * ACTION_CMD commands to PushService, so the push process applies the foreground-service and
 * file-log settings. start, stop and checkConn each send one action to the same service. The
 * settings and listener are static fields; before init, getPushConfig returns a
 * default-constructed config.
 */
package com.qihoo.pushsdk.cx;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo.pushsdk.cx.keepalive.PushKeepaliveManager;
import com.qihoo.pushsdk.local.PushTermAgent;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;

/**
 * The app's entry to push: settings, start/stop/check of the push client (sent to PushService as
 * PushClientHolder actions), and the listener that PushLocalService hands the results to.
 */
public class PushClientAgent {

    private static final String TAG = "PushClientAgent";

    /**
     * A single listener: setting another replaces it, and null clears it.
     */
    private static PushListener sPushListener;

    private static PushConfig sPushConfig = new PushConfig();

    public interface PushListener {
        void onMessageArrived(String messageId, String content);

        void onNeedRestart();

        void onConnected();

        void onConnectFailed();
    }

    public static void init(Context context, PushConfig config) {
        Context appContext = context.getApplicationContext();
        AppContext.setContext(appContext);
        sPushConfig = config;
        LogUtils.setLogcatLog(config.logcatLog);
        LogUtils.setFileLog(config.fileLog);
        LogUtils.d(TAG, "init");
        // With bootKeepLive off, the wake-up receiver is disabled and gets no broadcasts;
        // DONT_KILL_APP keeps the running app alive through the change.
        appContext.getPackageManager().setComponentEnabledSetting(
                new ComponentName(appContext, PushWakeUpReceiver.class),
                config.bootKeepLive ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        PushKeepaliveManager.start(appContext);

        // The push process takes its settings as commands.
        Bundle foreground = new Bundle();
        foreground.putSerializable("cmd", PushTermAgent.CrossProcessCmd.ToggleForegroundService);
        foreground.putBoolean("enable", config.foregroundKeepAlive);
        foreground.putInt("notificationIconResId", config.notificationIconResId);
        foreground.putString("notificationChannelName", config.notificationChannelName);
        foreground.putString("notificationMsg", config.notificationMsg);
        foreground.putParcelable("notificationPendingIntent", config.notificationPendingIntent);
        // The notification icon, channel name, message and pending intent travel with the toggle,
        // so the push process can build its notification itself.
        PushService.startService(appContext, PushClientHolder.ACTION_CMD, foreground);
        Bundle fileLog = new Bundle();
        fileLog.putSerializable("cmd", PushTermAgent.CrossProcessCmd.ToggleFileLog);
        // The file-log flag travels as the string "true" or "false" inside an args array.
        fileLog.putStringArray("args", new String[]{String.valueOf(config.fileLog)});
        PushService.startService(appContext, PushClientHolder.ACTION_CMD, fileLog);
    }

    public static void start(Context context, String productName, String uid) {
        Bundle bundle = new Bundle();
        // productName and uid go to the push process as bundle extras, with no null check here.
        bundle.putString("productName", productName);
        bundle.putString("uid", uid);
        PushService.startService(context, PushClientHolder.ACTION_START_PUSH, bundle);
    }

    public static void stop(Context context) {
        PushService.startService(context, PushClientHolder.ACTION_STOP_PUSH, null);
    }

    public static void checkConn(Context context) {
        PushService.startService(context, PushClientHolder.ACTION_CHECK_CONN, null);
    }

    public static PushConfig getPushConfig() {
        return sPushConfig;
    }

    public static PushListener getPushListener() {
        return sPushListener;
    }

    public static void setPushListener(PushListener listener) {
        sPushListener = listener;
    }
}
