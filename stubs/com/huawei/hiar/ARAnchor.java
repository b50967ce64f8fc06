package com.huawei.hiar;

/** Stand-in for Huawei AR Engine's ARAnchor (device SDK, not served by any registry): a fixed world pose. */
public class ARAnchor {
    private final ARSession session;
    private final ARPose pose;

    ARAnchor(ARSession session, ARPose pose) {
        this.session = session;
        this.pose = pose;
    }

    public ARPose getPose() {
        return pose;
    }

    public ARTrackable.TrackingState getTrackingState() {
        return session.getTrackingState();
    }
}
