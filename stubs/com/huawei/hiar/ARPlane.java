package com.huawei.hiar;

import java.nio.FloatBuffer;

/** Stand-in for Huawei AR Engine's ARPlane (device SDK, not served by any registry): a level rectangle. */
public class ARPlane implements ARTrackable {
    public enum PlaneType {
        HORIZONTAL_UPWARD_FACING
    }

    private final ARSession session;
    private final ARPose centerPose;
    private final float extentX;
    private final float extentZ;

    ARPlane(ARSession session, ARPose centerPose, float extentX, float extentZ) {
        this.session = session;
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    /** The centre pose is level and unrotated, so the polygon is axis-aligned in the world. */
    public boolean isPoseInPolygon(ARPose pose) {
        return Math.abs(pose.tx() - centerPose.tx()) <= extentX / 2
                && Math.abs(pose.tz() - centerPose.tz()) <= extentZ / 2;
    }

    public ARPlane getSubsumedBy() {
        return null;
    }

    public PlaneType getType() {
        return PlaneType.HORIZONTAL_UPWARD_FACING;
    }

    public ARPose getCenterPose() {
        return centerPose;
    }

    /** Corners as x, z pairs in the plane's local frame. */
    public FloatBuffer getPlanePolygon() {
        float x = extentX / 2;
        float z = extentZ / 2;
        return FloatBuffer.wrap(new float[]{-x, -z, -x, z, x, z, x, -z});
    }

    @Override
    public TrackingState getTrackingState() {
        return session.getTrackingState();
    }
}
