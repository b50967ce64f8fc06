package com.huawei.hiar;

/** Stand-in for Huawei AR Engine's ARTrackable (device SDK, not served by any registry). */
public interface ARTrackable {
    enum TrackingState {
        TRACKING,
        PAUSED,
        STOPPED
    }

    TrackingState getTrackingState();
}
