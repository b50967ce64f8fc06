package com.huawei.hiar;

import android.opengl.Matrix;

/**
 * Stand-in for Huawei AR Engine's ARCamera (device SDK, not served by any registry): a pinhole
 * camera whose image is already oriented like the display and has the display's aspect.
 */
public class ARCamera {
    private final ARSession session;
    private final ARPose pose;
    final int imageWidth;
    final int imageHeight;
    final float focalLength;

    ARCamera(ARSession session, ARPose pose, int imageWidth, int imageHeight) {
        this.session = session;
        this.pose = pose;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        focalLength = (imageHeight / 2f) / (float) Math.tan(Math.toRadians(ARSession.FOV_Y / 2));
    }

    public ARTrackable.TrackingState getTrackingState() {
        return session.getTrackingState();
    }

    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        Matrix.perspectiveM(dest, offset, ARSession.FOV_Y, imageWidth / (float) imageHeight, near, far);
    }

    public void getViewMatrix(float[] dest, int offset) {
        float[] cameraToWorld = new float[16];
        pose.toMatrix(cameraToWorld, 0);
        Matrix.invertM(dest, offset, cameraToWorld, 0);
    }

    public ARCameraIntrinsics getCameraImageIntrinsics() {
        return new ARCameraIntrinsics(focalLength, imageWidth, imageHeight);
    }

    public ARPose getPose() {
        return pose;
    }

    /** The image is already display-oriented, so this is the camera pose itself. */
    public ARPose getDisplayOrientedPose() {
        return pose;
    }

    float[] position() {
        return new float[]{pose.tx(), pose.ty(), pose.tz()};
    }

    /** Unit world direction of the ray through image point (u, v), given as fractions of the image. */
    float[] ray(float u, float v) {
        // The camera looks along its local -z, with x to the right and y up; image v grows down.
        float x = (u - 0.5f) * imageWidth / focalLength;
        float y = (0.5f - v) * imageHeight / focalLength;
        float[] m = new float[16];
        pose.toMatrix(m, 0);
        float[] d = new float[]{m[0] * x + m[4] * y - m[8], m[1] * x + m[5] * y - m[9], m[2] * x + m[6] * y - m[10]};
        float length = (float) Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        d[0] /= length;
        d[1] /= length;
        d[2] /= length;
        return d;
    }
}
