/*
 * Reads the mobile country code from the phone's network operator string through TelephonyManager.
 * Each getInstance call wraps the given context in a new object.
 */
package com.qihoo.common.log;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The mobile network operator the phone is on. */
public class OperatorInfo {
    private final Context context;

    private OperatorInfo(Context context) {
        this.context = context;
    }

    public static OperatorInfo getInstance(Context context) {
        return new OperatorInfo(context);
    }

    /** Mobile country code, e.g. "460"; "" when unknown. */
    public String getMcc() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getNetworkOperator();
        // The operator string starts with the three-digit code, so "46001" gives "460"; a null or
        // shorter string gives "".
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }
}
