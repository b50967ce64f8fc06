/*
 * createAnchor gives an anchor fixed at the hit pose, never refined like the engine's.
 */
package com.huawei.hiar;

/** Stand-in for Huawei AR Engine's ARHitResult (device SDK, not served by any registry). */
public class ARHitResult {
    private final ARSession session;
    private final ARTrackable trackable;
    private final ARPose hitPose;
    final float distance;

    ARHitResult(ARSession session, ARTrackable trackable, ARPose hitPose, float distance) {
        this.session = session;
        this.trackable = trackable;
        this.hitPose = hitPose;
        this.distance = distance;
    }

    public ARTrackable getTrackable() {
        return trackable;
    }

    public ARPose getHitPose() {
        return hitPose;
    }

    public ARAnchor createAnchor() {
        return new ARAnchor(session, hitPose);
    }
}
