/*
 * Hands each broadcast it receives to PushClientHolder.handleCommand, the same path
 * PushService.onStartCommand uses. PushService.startService sends here when starting the service
 * fails.
 */
package com.qihoo.pushsdk.cx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;

public class PushRemoteReciver extends BroadcastReceiver {

    public static void sendBroadcatToThis(Context context, String action, Bundle bundle) {
        // The explicit component and package keep the broadcast to this receiver in this app; a
        // null action or bundle is simply left off.
        Intent msgIntent = new Intent(context, PushRemoteReciver.class);
        msgIntent.setPackage(context.getPackageName());

        if (null != action) {
            msgIntent.setAction(action);
        }

        if (null != bundle) {
            msgIntent.putExtras(bundle);
        }

        context.sendBroadcast(msgIntent);
    }

    public PushRemoteReciver() {
    }

    @Override
	public void onReceive(Context context, Intent intent) {
    	LogUtils.d("PushRemoteReciver", "onReceive " + AndroidUtils.getProcessName(context, android.os.Process.myPid()));
        PushClientHolder.handleCommand(context, intent);
	}
}
