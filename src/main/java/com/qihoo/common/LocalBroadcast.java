package com.qihoo.common;

import android.content.Context;

/** The in-process broadcast bus under the name the push code uses (see LocalBroadcastHelper). */
public class LocalBroadcast extends LocalBroadcastHelper {

    private LocalBroadcast(Context context) {
        super(context);
    }

    public static LocalBroadcast getInstance(Context context) {
        return new LocalBroadcast(context);
    }
}
