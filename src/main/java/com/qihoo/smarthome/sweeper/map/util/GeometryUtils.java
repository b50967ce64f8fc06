package com.qihoo.smarthome.sweeper.map.util;

import android.graphics.RectF;

/**
 * Plane geometry for the map shapes.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * A sorted copy of rect (left <= right, top <= bottom), moved back inside boundary when it
     * sticks out (and cut to it when larger). A null boundary leaves the position alone.
     */
    public static RectF normalizeRect(RectF boundary, RectF rect) {
        RectF r = new RectF(rect);
        r.sort();
        if (boundary != null && !boundary.isEmpty()) {
            if (r.width() > boundary.width()) {
                r.left = boundary.left;
                r.right = boundary.right;
            }
            if (r.height() > boundary.height()) {
                r.top = boundary.top;
                r.bottom = boundary.bottom;
            }
            r.offset(Math.max(0, boundary.left - r.left) - Math.max(0, r.right - boundary.right),
                    Math.max(0, boundary.top - r.top) - Math.max(0, r.bottom - boundary.bottom));
        }
        return r;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Whether (x, y) lies within radius of the point (px, py). */
    public static boolean isPointNear(float px, float py, float radius, float x, float y) {
        return distance(px, py, x, y) <= radius;
    }

    /** Distance of (x, y) to the segment from (x1, y1) to (x2, y2). */
    public static float distanceToSegment(float x1, float y1, float x2, float y2, float x, float y) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float lengthSquared = dx * dx + dy * dy;
        if (lengthSquared == 0) {
            return distance(x1, y1, x, y);
        }
        float t = Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / lengthSquared));
        return distance(x1 + t * dx, y1 + t * dy, x, y);
    }
}
