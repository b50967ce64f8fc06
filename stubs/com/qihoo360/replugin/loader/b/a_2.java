// Stand-in for the plug-in host framework's local broadcasts under their shortened names (RePlugin's
// PluginLocalBroadcastManager): each call is the readable one of PluginLocalBroadcastManager.
package com.qihoo360.replugin.loader.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class a_2 extends PluginLocalBroadcastManager {
    public static Object a(Context context) {
        return getInstance(context);
    }

    public static boolean a(Object manager, Intent intent) {
        return sendBroadcast(manager, intent);
    }

    public static void a(Object manager, BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(manager, receiver, filter);
    }

    public static void a(Object manager, BroadcastReceiver receiver) {
        unregisterReceiver(manager, receiver);
    }
}
