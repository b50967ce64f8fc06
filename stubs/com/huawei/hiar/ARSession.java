package com.huawei.hiar;

import android.content.Context;
import android.util.DisplayMetrics;

import com.huawei.hiar.exceptions.ARUnSupportedConfigurationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Huawei AR Engine's ARSession (device SDK, not served by any registry). It simulates
 * a phone held still 1.2 m above a floor and tilted down, with the robot (a dark disk with a light
 * mark at its front) lying on the floor ahead. Each update() yields a frame whose camera image is
 * ray-cast from that scene; once plane finding has run for a few frames, the floor is reported as
 * a horizontal plane. No GL context is needed: the camera texture name is only recorded.
 */
public class ARSession {
    // The scene in the AR world frame: origin at the starting camera, y up, metres. The robot's
    // front is its local -z axis, turned ROBOT_YAW about y.
    static final float FLOOR_Y = -1.2f;
    static final float ROBOT_X = 0.3f;
    static final float ROBOT_Z = -1.6f;
    static final float ROBOT_YAW = (float) Math.toRadians(60);
    static final float ROBOT_RADIUS = 0.17f;
    static final float ROBOT_HEIGHT = 0.09f;
    static final float MARK_OFFSET = 0.11f;
    static final float MARK_RADIUS = 0.04f;
    private static final float CAMERA_PITCH = (float) Math.toRadians(-38);
    /** Vertical field of view of the camera image, degrees; the image has the view's aspect. */
    static final float FOV_Y = 60f;
    static final int IMAGE_HEIGHT = 320;
    private static final int FRAMES_TO_FIND_PLANE = 3;
    private static final float FLOOR_EXTENT = 4f;

    private final ARPose cameraPose = new ARPose(new float[]{0f, 0f, 0f},
            new float[]{(float) Math.sin(CAMERA_PITCH / 2), 0f, 0f, (float) Math.cos(CAMERA_PITCH / 2)});
    private volatile ARTrackable.TrackingState trackingState = ARTrackable.TrackingState.PAUSED;
    private ARConfigBase config;
    private int cameraTextureName;
    private int viewWidth;
    private int viewHeight;
    private int planeFindingFrames;
    private ARPlane floor;

    public ARSession(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        setDisplayGeometry(0, metrics.widthPixels, metrics.heightPixels);
    }

    public int getSupportedSemanticMode() {
        return 0;
    }

    public void configure(ARWorldTrackingConfig config) {
        if (config.getSemanticMode() != getSupportedSemanticMode()) {
            throw new ARUnSupportedConfigurationException("semantic mode " + config.getSemanticMode());
        }
        this.config = config;
    }

    public void resume() {
        trackingState = ARTrackable.TrackingState.TRACKING;
    }

    public void pause() {
        trackingState = ARTrackable.TrackingState.PAUSED;
    }

    public void stop() {
        trackingState = ARTrackable.TrackingState.STOPPED;
    }

    public void setCameraTextureName(int textureName) {
        cameraTextureName = textureName;
    }

    /** Size of the view the camera image fills; rotation is not simulated. */
    public synchronized void setDisplayGeometry(int rotation, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public synchronized ARFrame update() {
        if (trackingState == ARTrackable.TrackingState.TRACKING && config != null
                && config.getPlaneFindingMode() != ARConfigBase.PlaneFindingMode.DISABLED) {
            planeFindingFrames++;
            if (floor == null && planeFindingFrames >= FRAMES_TO_FIND_PLANE) {
                // The plane is centred where the camera's view axis meets the floor.
                ARCamera camera = new ARCamera(this, cameraPose, 1, 1);
                float[] d = camera.ray(0.5f, 0.5f);
                float t = toHeight(camera.position(), d, FLOOR_Y);
                floor = new ARPlane(this, new ARPose(new float[]{t * d[0], FLOOR_Y, t * d[2]},
                        new float[]{0f, 0f, 0f, 1f}), FLOOR_EXTENT, FLOOR_EXTENT);
            }
        }
        int imageWidth = Math.round(IMAGE_HEIGHT * viewWidth / (float) viewHeight);
        return new ARFrame(this, new ARCamera(this, cameraPose, imageWidth, IMAGE_HEIGHT), viewWidth, viewHeight);
    }

    public synchronized <T extends ARTrackable> Collection<T> getAllTrackables(Class<T> type) {
        List<T> result = new ArrayList<T>();
        if (floor != null && type.isInstance(floor)) {
            result.add(type.cast(floor));
        }
        return result;
    }

    ARTrackable.TrackingState getTrackingState() {
        return trackingState;
    }

    synchronized ARPlane getFloor() {
        return floor;
    }

    /** Distance along the ray (o, unit d) down to height y, or -1 when that height is not ahead. */
    static float toHeight(float[] o, float[] d, float y) {
        float t = (y - o[1]) / d[1];
        return d[1] < 0 && t > 0 ? t : -1f;
    }

    /** Brightness (0 to 255) the camera sees along the world ray (o, unit d). */
    static int shade(float[] o, float[] d) {
        float t = toHeight(o, d, FLOOR_Y + ROBOT_HEIGHT);
        if (t < 0) {
            return 200; // above the horizon: the far wall
        }
        float x = o[0] + t * d[0];
        float z = o[2] + t * d[2];
        if (Math.hypot(x - ROBOT_X, z - ROBOT_Z) <= ROBOT_RADIUS) {
            float markX = ROBOT_X - MARK_OFFSET * (float) Math.sin(ROBOT_YAW);
            float markZ = ROBOT_Z - MARK_OFFSET * (float) Math.cos(ROBOT_YAW);
            return Math.hypot(x - markX, z - markZ) <= MARK_RADIUS ? 245 : 40;
        }
        t = toHeight(o, d, FLOOR_Y);
        x = o[0] + t * d[0];
        z = o[2] + t * d[2];
        // Floor tiles of 25 cm in two shades.
        return (((int) Math.floor(x / 0.25f) + (int) Math.floor(z / 0.25f)) & 1) == 0 ? 140 : 165;
    }
}
