/*
 * Frames here are computed from the scene that ARSession simulates by casting rays from the camera
 * pose, not read from a camera sensor, so the image, light estimate, feature points and hits all
 * follow from the pose alone.
 */
package com.huawei.hiar;

import android.graphics.ImageFormat;
import android.media.Image;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Huawei AR Engine's ARFrame (device SDK, not served by any registry): one camera
 * frame of the scene ARSession simulates. The camera image, its feature points and hit tests are
 * all ray-cast from the camera pose.
 */
public class ARFrame {
    /** Feature points are found on a grid of this many image columns and rows. */
    private static final int POINT_GRID = 12;
    /** A point hit needs the tap ray to pass this close to the point, metres. */
    private static final float POINT_HIT_RADIUS = 0.03f;

    private final ARSession session;
    private final ARCamera camera;
    private final int viewWidth;
    private final int viewHeight;
    private final long timestamp = System.nanoTime();
    private byte[] luma;
    private float[] points;

    ARFrame(ARSession session, ARCamera camera, int viewWidth, int viewHeight) {
        this.session = session;
        this.camera = camera;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public ARCamera getCamera() {
        return camera;
    }

    /** A YUV_420_888 image of the camera; the caller must close it. */
    public Image acquirePreviewImage() {
        // The image is grey only: both chroma planes hold the neutral value 128, whereas a real
        // camera frame carries colour.
        return new PreviewImage(luma().clone(), camera.imageWidth, camera.imageHeight, timestamp);
    }

    public ARLightEstimate getLightEstimate() {
        long sum = 0;
        for (byte b : luma()) {
            sum += b & 0xff;
        }
        return new ARLightEstimate(sum / (255f * luma.length));
    }

    public ARPointCloud acquirePointCloud() {
        return new ARPointCloud(points().clone());
    }

    /** Hits of the ray through the touched view point, nearest first. */
    public List<ARHitResult> hitTest(MotionEvent event) {
        float[] o = camera.position();
        float[] d = camera.ray(event.getX() / viewWidth, event.getY() / viewHeight);
        List<ARHitResult> hits = new ArrayList<ARHitResult>();
        ARPlane floor = session.getFloor();
        if (floor != null) {
            float t = ARSession.toHeight(o, d, floor.getCenterPose().ty());
            ARPose pose = new ARPose(new float[]{o[0] + t * d[0], o[1] + t * d[1], o[2] + t * d[2]},
                    new float[]{0f, 0f, 0f, 1f});
            if (t > 0 && floor.isPoseInPolygon(pose)) {
                hits.add(new ARHitResult(session, floor, pose, t));
            }
        }
        float[] cloud = points();
        for (int i = 0; i < cloud.length; i += 4) {
            float[] w = {cloud[i] - o[0], cloud[i + 1] - o[1], cloud[i + 2] - o[2]};
            float t = w[0] * d[0] + w[1] * d[1] + w[2] * d[2];
            if (t > 0 && w[0] * w[0] + w[1] * w[1] + w[2] * w[2] - t * t <= POINT_HIT_RADIUS * POINT_HIT_RADIUS) {
                hits.add(new ARHitResult(session, new ARPoint(session),
                        new ARPose(Arrays.copyOfRange(cloud, i, i + 3), new float[]{0f, 0f, 0f, 1f}), t));
            }
        }
        Collections.sort(hits, new Comparator<ARHitResult>() {
            @Override
            public int compare(ARHitResult a, ARHitResult b) {
                return Float.compare(a.distance, b.distance);
            }
        });
        return hits;
    }

    private synchronized byte[] luma() {
        if (luma == null) {
            int w = camera.imageWidth;
            int h = camera.imageHeight;
            float[] o = camera.position();
            luma = new byte[w * h];
            for (int v = 0; v < h; v++) {
                for (int u = 0; u < w; u++) {
                    luma[v * w + u] = (byte) ARSession.shade(o, camera.ray((u + 0.5f) / w, (v + 0.5f) / h));
                }
            }
        }
        return luma;
    }

    /** Floor points seen on a grid over the image, as x, y, z, confidence. */
    private synchronized float[] points() {
        if (points == null) {
            float[] o = camera.position();
            float[] found = new float[POINT_GRID * POINT_GRID * 4];
            int n = 0;
            for (int row = 0; row < POINT_GRID; row++) {
                for (int col = 0; col < POINT_GRID; col++) {
                    float[] d = camera.ray((col + 0.5f) / POINT_GRID, (row + 0.5f) / POINT_GRID);
                    float t = ARSession.toHeight(o, d, ARSession.FLOOR_Y);
                    if (t > 0) {
                        found[n++] = o[0] + t * d[0];
                        found[n++] = ARSession.FLOOR_Y;
                        found[n++] = o[2] + t * d[2];
                        // Every point lies at the floor height and gets confidence 1, unlike the
                        // engine's point cloud, which comes from features tracked in the camera
                        // image.
                        found[n++] = 1f;
                    }
                }
            }
            points = Arrays.copyOf(found, n);
        }
        return points;
    }

    /** The camera image: a luminance plane and two neutral quarter-size chroma planes. */
    private static final class PreviewImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp;
        private final Plane[] planes;

        PreviewImage(byte[] luma, int width, int height, long timestamp) {
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
            byte[] chroma = new byte[(width / 2) * (height / 2)];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[]{new PreviewPlane(luma, width), new PreviewPlane(chroma, width / 2),
                    new PreviewPlane(chroma.clone(), width / 2)};
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            throwISEIfImageIsInvalid();
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    private static final class PreviewPlane extends Image.Plane {
        private final byte[] bytes;
        private final int rowStride;

        PreviewPlane(byte[] bytes, int rowStride) {
            this.bytes = bytes;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(bytes);
        }
    }
}
