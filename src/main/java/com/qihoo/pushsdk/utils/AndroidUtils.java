/*
 * Queries ActivityManager for running processes and services. It looks up a process name by pid,
 * finds which package runs a service of a given class name, and tells whether the current process
 * is the one named exactly after the package.
 */
package com.qihoo.pushsdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AndroidUtils {

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list gives null instead of throwing.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /** The package of a running service of this class name (from any app), or null. */
    public static String getPackageNameForRunningService(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the first match in the list wins.
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
                    return info.service.getPackageName();
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        // A secondary process such as "pkg:push" has a different name, and an unknown name (null)
        // gives false.
        return context.getPackageName().equals(getProcessName(context, android.os.Process.myPid()));
    }
}
