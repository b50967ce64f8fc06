// Stand-in for the plug-in host framework's local broadcasts (RePlugin's PluginLocalBroadcastManager): one
// support-library LocalBroadcastManager, the same bus the app's own broadcast helpers use.
package com.qihoo360.replugin.loader.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class PluginLocalBroadcastManager {
    public static Object getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    public static boolean sendBroadcast(Object manager, Intent intent) {
        return ((LocalBroadcastManager) manager).sendBroadcast(intent);
    }

    public static void registerReceiver(Object manager, BroadcastReceiver receiver, IntentFilter filter) {
        ((LocalBroadcastManager) manager).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Object manager, BroadcastReceiver receiver) {
        ((LocalBroadcastManager) manager).unregisterReceiver(receiver);
    }
}
