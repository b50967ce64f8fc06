package com.huawei.hiar;

/** Stand-in for Huawei AR Engine's ARCameraIntrinsics (device SDK, not served by any registry), in image pixels. */
public class ARCameraIntrinsics {
    private final float focalLength;
    private final int width;
    private final int height;

    ARCameraIntrinsics(float focalLength, int width, int height) {
        this.focalLength = focalLength;
        this.width = width;
        this.height = height;
    }

    public float[] getFocalLength() {
        return new float[]{focalLength, focalLength};
    }

    public float[] getPrincipalPoint() {
        return new float[]{width / 2f, height / 2f};
    }

    public int[] getImageDimensions() {
        return new int[]{width, height};
    }
}
