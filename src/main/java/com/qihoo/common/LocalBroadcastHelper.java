package com.qihoo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.qihoo.smarthome.sweeper.SweeperApplication;

/**
 * The app's in-process broadcast bus: the one LocalBroadcastManager of the application context.
 */
public class LocalBroadcastHelper {
    private final LocalBroadcastManager manager;

    protected LocalBroadcastHelper(Context context) {
        Context app = SweeperApplication.getInstance();
        manager = LocalBroadcastManager.getInstance(app != null ? app : context);
    }

    public static LocalBroadcastHelper getInstance(Context context) {
        return new LocalBroadcastHelper(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
