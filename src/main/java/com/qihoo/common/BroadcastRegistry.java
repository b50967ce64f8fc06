package com.qihoo.common;

import android.content.Context;

/** The in-process broadcast bus under the name the activities use (see LocalBroadcastHelper). */
public class BroadcastRegistry extends LocalBroadcastHelper {

    private BroadcastRegistry(Context context) {
        super(context);
    }

    public static BroadcastRegistry getInstance(Context context) {
        return new BroadcastRegistry(context);
    }
}
