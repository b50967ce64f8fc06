package com.qihoo.pushsdk.utils;

import android.content.Context;

/**
 * The application context of this process, for the SDK's static helpers.
 */
public class AppContext {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
