package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.util.Log;

import com.qihoo.common.log.Logger;

/**
 * The SDK's log, handed to the app's Logger. Debug lines go out while logcat or file logging is
 * on; errors always do.
 */
public class LogUtils {

    private static volatile boolean sLogcatLog;
    private static volatile boolean sFileLog;

    public static void setLogcatLog(boolean enable) {
        sLogcatLog = enable;
    }

    public static void setFileLog(boolean enable) {
        sFileLog = enable;
    }

    /** Called when a push process starts: the app's Logger of this process writes the file log. */
    public static void initFileLog(Context context) {
        Logger.setContext(context);
    }

    public static void v(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (sLogcatLog || sFileLog) {
            Logger.debugWithTag(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        d(tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public static void e(String tag, String msg) {
        Logger.errorWithTag(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Logger.errorWithTag(tag, msg + '\n' + Log.getStackTraceString(t));
    }
}
