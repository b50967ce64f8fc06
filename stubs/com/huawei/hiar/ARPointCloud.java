package com.huawei.hiar;

import java.nio.FloatBuffer;

/** Stand-in for Huawei AR Engine's ARPointCloud (device SDK, not served by any registry). */
public class ARPointCloud {
    private final float[] points;
    private boolean released;

    ARPointCloud(float[] points) {
        this.points = points;
    }

    /** World points as x, y, z, confidence. */
    public FloatBuffer getPoints() {
        if (released) {
            throw new IllegalStateException("point cloud released");
        }
        return FloatBuffer.wrap(points);
    }

    public void release() {
        released = true;
    }
}
