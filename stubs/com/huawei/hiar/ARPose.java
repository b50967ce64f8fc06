package com.huawei.hiar;

import java.util.Locale;

/**
 * Stand-in for Huawei AR Engine's ARPose (device SDK, not served by any registry): a rigid
 * transform, translation plus unit quaternion, from a local frame to the AR world frame (y up).
 */
public class ARPose {
    private final float tx, ty, tz, qx, qy, qz, qw;

    public ARPose(float[] translation, float[] rotation) {
        tx = translation[0];
        ty = translation[1];
        tz = translation[2];
        qx = rotation[0];
        qy = rotation[1];
        qz = rotation[2];
        qw = rotation[3];
    }

    public float tx() { return tx; }

    public float ty() { return ty; }

    public float tz() { return tz; }

    public float qx() { return qx; }

    public float qy() { return qy; }

    public float qz() { return qz; }

    public float qw() { return qw; }

    /** Writes the column-major 4x4 matrix of this pose (as android.opengl.Matrix uses). */
    public void toMatrix(float[] dest, int offset) {
        dest[offset] = 1 - 2 * (qy * qy + qz * qz);
        dest[offset + 1] = 2 * (qx * qy + qz * qw);
        dest[offset + 2] = 2 * (qx * qz - qy * qw);
        dest[offset + 3] = 0;
        dest[offset + 4] = 2 * (qx * qy - qz * qw);
        dest[offset + 5] = 1 - 2 * (qx * qx + qz * qz);
        dest[offset + 6] = 2 * (qy * qz + qx * qw);
        dest[offset + 7] = 0;
        dest[offset + 8] = 2 * (qx * qz + qy * qw);
        dest[offset + 9] = 2 * (qy * qz - qx * qw);
        dest[offset + 10] = 1 - 2 * (qx * qx + qy * qy);
        dest[offset + 11] = 0;
        dest[offset + 12] = tx;
        dest[offset + 13] = ty;
        dest[offset + 14] = tz;
        dest[offset + 15] = 1;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "t:[x:%.3f, y:%.3f, z:%.3f], q:[x:%.2f, y:%.2f, z:%.2f, w:%.2f]",
                tx, ty, tz, qx, qy, qz, qw);
    }
}
