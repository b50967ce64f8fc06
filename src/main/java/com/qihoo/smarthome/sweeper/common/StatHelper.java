/*
 * Thin wrapper that hands stat names and counts to PluginStatReporter.addStatNumber; incrementStat
 * makes the same call with a count of 1.
 */
package com.qihoo.smarthome.sweeper.common;

import android.content.Context;

public class StatHelper {

    /**
     * Stat number
     */
    public static void addStatNumber(Context context, String stat, int count) {
        PluginStatReporter.addStatNumber(stat, count);
    }

    /**
     * Stat number, counted once
     */
    public static void incrementStat(Context context, String stat) {
        addStatNumber(context, stat, 1);
    }
}
