/*
 * Sends push commands to this same app by explicit broadcast and passes each received intent to
 * PushLocalService.handleCommand, so the broadcast route ends in the same handler as the service
 * route.
 */
package com.qihoo.pushsdk.cx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.pushsdk.utils.LogUtils;

/**
 * The app-process side's fallback when PushLocalService cannot be started: the same extras, by an
 * explicit broadcast.
 */
public class PushLocalReciver extends BroadcastReceiver {

    public static void sendBroadcatToThis(Context context, String action, Bundle bundle) {
        Intent msgIntent = new Intent(context, PushLocalReciver.class);
        // setPackage limits delivery to this app; the action and extras are added only when
        // non-null, so a null bundle sends an intent with no extras.
        msgIntent.setPackage(context.getPackageName());
        if (null != action) {
            msgIntent.setAction(action);
        }
        if (null != bundle) {
            msgIntent.putExtras(bundle);
        }
        context.sendBroadcast(msgIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("PushLocalReciver", "onReceive");
        PushLocalService.handleCommand(intent);
    }
}
