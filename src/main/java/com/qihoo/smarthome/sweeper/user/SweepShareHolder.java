/*
 * Process-wide single slot for a SweepShareInfo with synchronized set, peek and take. Take returns
 * the value and empties the slot, so a stored value is handed out only once.
 */
package com.qihoo.smarthome.sweeper.user;

import com.qihoo.smarthome.sweeper.entity.SweepShareInfo;

public class SweepShareHolder {

    public static final SweepShareHolder INSTANCE = new SweepShareHolder();

    private SweepShareInfo mShareInfo;

    public synchronized void setShareInfo(SweepShareInfo shareInfo) {
        this.mShareInfo = shareInfo;
    }

    public synchronized SweepShareInfo getShareInfo() {
        return mShareInfo;
    }

    public synchronized SweepShareInfo takeShareInfo() {
        SweepShareInfo shareInfo = mShareInfo;
        mShareInfo = null;
        return shareInfo;
    }
}
