package com.huawei.hiar;

/** Stand-in for Huawei AR Engine's ARPoint (device SDK, not served by any registry): one point of the point cloud. */
public class ARPoint implements ARTrackable {
    public enum OrientationMode {
        INITIALIZED_TO_IDENTITY,
        ESTIMATED_SURFACE_NORMAL
    }

    private final ARSession session;

    ARPoint(ARSession session) {
        this.session = session;
    }

    /** The stand-in's points all lie on the floor, whose normal is known. */
    public OrientationMode getOrientationMode() {
        return OrientationMode.ESTIMATED_SURFACE_NORMAL;
    }

    @Override
    public TrackingState getTrackingState() {
        return session.getTrackingState();
    }
}
