/*
 * Routes each log call to logcat, the log file, both or neither, according to two static flags
 * that start off. Every level method funnels into log, which appends a throwable's stack trace to
 * the message before either sink sees it. The file sink writes only once setContext has given
 * FileLogger a context.
 */
package com.qihoo.common.log;

import android.content.Context;
import android.util.Log;

/**
 * The app's log. Logcat output is on only when setLogcatOverride(true); each line also goes to the
 * log file while setFileLogEnabled(true).
 */
public class Logger {
    private static final String TAG = "Sweeper";

    private static boolean logcat;
    private static boolean fileLog;

    public static void setContext(Context context) {
        FileLogger.getInstance().setContext(context);
    }

    public static void setLogcatOverride(Boolean enabled) {
        // A null override counts as off.
        logcat = enabled != null && enabled;
    }

    public static void setFileLogEnabled(boolean enabled) {
        fileLog = enabled;
    }

    public static void verbose(String msg) {
        log(Log.VERBOSE, TAG, msg, null);
    }

    public static void debug(String msg) {
        log(Log.DEBUG, TAG, msg, null);
    }

    public static void debugWithTag(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void info(String msg) {
        log(Log.INFO, TAG, msg, null);
    }

    public static void warn(String msg) {
        log(Log.WARN, TAG, msg, null);
    }

    public static void error(String msg) {
        log(Log.ERROR, TAG, msg, null);
    }

    public static void errorWithTag(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void errorWithThrowable(String msg, Throwable throwable) {
        log(Log.ERROR, TAG, msg, throwable);
    }

    private static void log(int priority, String tag, String msg, Throwable throwable) {
        if (throwable != null) {
            msg = msg + '\n' + Log.getStackTraceString(throwable);
        }
        if (logcat) {
            // String.valueOf turns a null message into "null", because Log.println rejects a null
            // message.
            Log.println(priority, tag, String.valueOf(msg));
        }
        if (fileLog) {
            // The file gets the same message, including any stack trace, under the caller's tag.
            FileLogger.getInstance().write(tag, msg);
        }
    }
}
