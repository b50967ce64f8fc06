package com.qihoo.pushsdk.local;

import com.qihoo.pushsdk.config.StackConfig;

/**
 * What a client registered with: its appId, registerId and stack config.
 */
public class PushInitParam {

    public final String appId;
    public final String registerId;
    public final StackConfig stackConfig;

    public PushInitParam(String appId, String registerId, StackConfig stackConfig) {
        this.appId = appId;
        this.registerId = registerId;
        this.stackConfig = stackConfig;
    }
}
