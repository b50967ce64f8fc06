package com.qihoo.pushsdk.config;

/**
 * The dispatcher's pacing: how long to wait before connecting to the server it named.
 */
public class DispatchConfig {

    private final long nextRetryPending;

    public DispatchConfig(long nextRetryPending) {
        this.nextRetryPending = nextRetryPending;
    }

    public long getNextRetryPending() {
        return nextRetryPending;
    }
}
