/*
 * Delivers push events to the app's listener. Static helpers pack a message, a restart request,
 * bind success or connection cancel into a Bundle, one key each, and start this service with it.
 * onStartCommand passes the intent to handleCommand, which checks the keys in a fixed order and
 * calls the matching PushClientAgent listener method. It does nothing when no listener is set. If
 * starting the service throws, the same Bundle goes out as a broadcast through PushLocalReciver
 * instead.
 */
package com.qihoo.pushsdk.cx;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;

public class PushLocalService extends Service {
	private static final String TAG = "PushLocalService";
    public static final String ACTION_KEY_MESSAGE = "message";
    public static final String ACTION_KEY_MESSAGE_ID = "messageId";
    public static final String ACTION_KEY_NEED_RESTART = "restart";
    public static final String ACTION_KEY_BIND_SUCESS = "bindSucessed";
    public static final String ACTION_KEY_CONN_CANCELED = "connectCanceled";

	public static void stopService(Context context){
        // The intent is built from AppContext's context; the given context only issues the stop.
        context.stopService(new Intent(AppContext.getContext(), PushLocalService.class));
	}

    public static void startService(Context context, Bundle bundle) {
    	Intent intent =new Intent(context, PushLocalService.class);
    	if(bundle != null) {
            intent.putExtras(bundle);
        }

		try{
			context.startService(intent);
		}catch(Exception e){
            // The action is null here, so the broadcast carries only the extras.
            PushLocalReciver.sendBroadcatToThis(context, null, bundle);
			LogUtils.e(TAG, "startService Exception");
		}
    }

    public static void needRestartPush(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ACTION_KEY_NEED_RESTART, true);
        startService(context, bundle);
    }

    public static void onBindSuccessed(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ACTION_KEY_BIND_SUCESS, true);
        startService(context, bundle);
    }

    public static void onConnectCanceled(Context context) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ACTION_KEY_CONN_CANCELED, true);
        startService(context, bundle);
    }

    public static void onMessageArrived(Context context, String message, long messageId) {
        Bundle bundle = new Bundle();
        bundle.putString(ACTION_KEY_MESSAGE, message);
        bundle.putLong(ACTION_KEY_MESSAGE_ID, messageId);
        startService(context, bundle);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, "onStartCommand");
        handleCommand(intent);
        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which handleCommand ignores.
        return START_STICKY;
    }

    /**
     * Only the first key found acts, checked in the order message, restart, bind success, connect
     * canceled. Each helper above sets a single key, so the order matters only for bundles that
     * carry several.
     */
    public static void handleCommand(Intent intent) {
        LogUtils.i(TAG, "handleCommand");
        if (intent != null) {
            LogUtils.i(TAG, "action: " + intent.getAction());
            Bundle extras = intent.getExtras();
            if(extras != null) {
                if(extras.containsKey(ACTION_KEY_MESSAGE)){
                    String message = extras.getString(ACTION_KEY_MESSAGE);
                    // A missing id reads as 0 and reaches the listener as the string "0".
                    long messageId = extras.getLong(ACTION_KEY_MESSAGE_ID, 0);
                    LogUtils.i(TAG, "收到push消息: " + message + " messageId:" + messageId);
                    if(PushClientAgent.getPushListener() != null) {
                        PushClientAgent.getPushListener().onMessageArrived(String.valueOf(messageId), message);
                    }
                } else if(extras.containsKey(ACTION_KEY_NEED_RESTART)) {
                    LogUtils.i(TAG, "The PushService is restarted ,the PushClient need to restart...");
                    if(PushClientAgent.getPushListener() != null) {
                        PushClientAgent.getPushListener().onNeedRestart();
                    }
                }else if(extras.containsKey(ACTION_KEY_BIND_SUCESS)){
                    LogUtils.i(TAG, "bindSuccessed");
                    if(PushClientAgent.getPushListener() != null) {
                        PushClientAgent.getPushListener().onConnected();
                    }
                } else if(extras.containsKey(ACTION_KEY_CONN_CANCELED)) {
                    LogUtils.i(TAG, "Connect canceled!");
                    if(PushClientAgent.getPushListener() != null) {
                        PushClientAgent.getPushListener().onConnectFailed();
                    }
                }
            }
        }
    }


}
