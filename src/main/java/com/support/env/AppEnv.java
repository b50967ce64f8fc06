package com.support.env;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.qihoo.pushsdk.utils.AppContext;

/** Process facts for the application class. */
public class AppEnv {

    /** True in any process other than the app's main one (e.g. the push service's). */
    public static boolean isSideProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return !context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    /** Makes the application context available to the libraries that read it statically. */
    public static void install(Application application) {
        AppContext.setContext(application);
    }
}
