package com.huawei.hiar;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Huawei AR Engine's AREnginesApk (device SDK, not served by any registry). On a
 * device the engine runs in a separate service APK; here the engine is this stand-in, so it is
 * always installed.
 */
public class AREnginesApk {
    public enum ARInstallStatus {
        INSTALLED,
        INSTALL_REQUESTED
    }

    public static ARInstallStatus requestInstall(Activity activity, boolean userRequestedInstall) {
        return ARInstallStatus.INSTALLED;
    }

    public static boolean isAREngineApkReady(Context context) {
        return true;
    }
}
