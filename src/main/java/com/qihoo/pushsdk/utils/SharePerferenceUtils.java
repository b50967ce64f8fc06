/*
 * Wraps one private preferences file with getters and setters for the unregister flag, appId,
 * registerId and product name. Each setter writes asynchronously with apply, and each getter
 * returns null, or false for the flag, when its key was never written.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ids a push client registered with, kept so that the service can bind again after a restart.
 */
public class SharePerferenceUtils {

    private static SharePerferenceUtils sInstance;

    private final SharedPreferences mPrefs;

    public static synchronized SharePerferenceUtils getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the singleton does not hold on to an
            // activity; later calls ignore their context argument.
            sInstance = new SharePerferenceUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    private SharePerferenceUtils(Context context) {
        mPrefs = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
    }

    public boolean getIsUnRegister() {
        return mPrefs.getBoolean("isUnRegister", false);
    }

    /**
     * apply returns before the write reaches disk, but a getter on this instance sees the new
     * value at once.
     */
    public void setIsUnRegisger(boolean unRegister) {
        mPrefs.edit().putBoolean("isUnRegister", unRegister).apply();
    }

    public String getAppId() {
        return mPrefs.getString("appId", null);
    }

    public void setAppId(String appId) {
        mPrefs.edit().putString("appId", appId).apply();
    }

    public String getRegisterId() {
        return mPrefs.getString("registerId", null);
    }

    public void setRegisterId(String registerId) {
        mPrefs.edit().putString("registerId", registerId).apply();
    }

    public String getProductName() {
        return mPrefs.getString("productName", null);
    }

    public void setProductName(String productName) {
        mPrefs.edit().putString("productName", productName).apply();
    }
}
