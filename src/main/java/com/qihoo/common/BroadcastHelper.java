package com.qihoo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The in-process broadcast bus (see LocalBroadcastHelper), with the short names some screens use.
 */
public class BroadcastHelper extends LocalBroadcastHelper {

    private BroadcastHelper(Context context) {
        super(context);
    }

    public static BroadcastHelper getInstance(Context context) {
        return new BroadcastHelper(context);
    }

    public static BroadcastHelper get(Context context) {
        return getInstance(context);
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    public void send(Intent intent) {
        sendBroadcast(intent);
    }
}
