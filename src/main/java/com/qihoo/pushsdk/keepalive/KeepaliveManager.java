/*
 * Keeps one process-wide instance that remembers the most recently given PushInitParam, replacing
 * any earlier one; both access paths are synchronized.
 */
package com.qihoo.pushsdk.keepalive;

import android.content.Context;

import com.qihoo.pushsdk.local.PushInitParam;

/**
 * Keeps the last registration of PushTermService's client, for restarting it.
 */
public class KeepaliveManager {

    private static KeepaliveManager sInstance;

    /**
     * Null until updatePushInitParam is first called.
     */
    private PushInitParam mPushInitParam;

    public static synchronized KeepaliveManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KeepaliveManager();
        }
        return sInstance;
    }

    public synchronized void updatePushInitParam(PushInitParam pushInitParam) {
        mPushInitParam = pushInitParam;
    }
}
