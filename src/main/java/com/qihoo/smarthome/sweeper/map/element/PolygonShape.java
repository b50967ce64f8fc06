/*
 * Keeps an editable line or polygon as one flat array of x, y pairs and draws it as an open
 * segment for two points or a closed path for three or more. A touch gesture runs through onTouch:
 * ACTION_DOWN hit-tests the point handles, then the edges, then the interior, and records what was
 * hit in touchPart and activeIndex. Each later move adds only the motion since the previous event,
 * to one point or to all of them. UP or CANCEL clamps the points into the boundary with update and
 * reports the move and a possible click, so a gesture must begin with ACTION_DOWN.
 */
package com.qihoo.smarthome.sweeper.map.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.smarthome.sweeper.map.shape.BaseShape;
import com.qihoo.smarthome.sweeper.map.shape.TouchPart;
import com.qihoo.smarthome.sweeper.map.util.GeometryUtils;

/**
 * A polyline of the map; with two points a virtual wall, with three or more a closed polygon.
 * While editable it is moved by its body and reshaped by its points.
 */
public class PolygonShape extends BaseShape {

    /**
     * Flat x, y pairs; the loops stop at i + 1 < length, so an odd trailing value is never read.
     */
    private float[] points;
    private final Paint paint;
    private boolean clickable = true;
    /**
     * Touch radius in map units; setTouchScale divides the base 48 by the scale, so a scale of 2
     * gives 24.
     */
    private float near = 48;

    /**
     * Gesture state written on ACTION_DOWN and read by the move, up and cancel events that follow
     * it.
     */
    private TouchPart touchPart = TouchPart.None;
    private int activeIndex;
    private float startX, startY, lastX, lastY;
    private boolean moved;

    /** @param points x, y pairs in map coordinates */
    public PolygonShape(float[] points, Paint paint) {
        this.points = points;
        this.paint = paint;
    }

    public PolygonShape(PolygonShape other) {
        // The points are cloned so that edits to the copy do not move the original, but the same
        // Paint object is passed to both, so stroke changes affect both shapes.
        this(other.points.clone(), other.paint);
        this.clickable = other.clickable;
        setBoundary(other.getBoundary());
    }

    public float[] getPoints() {
        return points;
    }

    @Override
    public RectF getBounds() {
        // Starts as an empty rectangle at the first point and grows to take in each further point;
        // an empty array fails on its first index.
        RectF bounds = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            bounds.union(points[i], points[i + 1]);
        }
        return bounds;
    }

    /** Inside the closed polygon (never for a wall of two points). */
    public boolean contains(PointF p) {
        int n = points.length / 2;
        if (p == null || n < 3) {
            return false;
        }
        boolean inside = false;
        // Even-odd ray test; j trails i, so the first pass checks the closing edge from the last
        // point to the first. For the square (0,0),(10,0),(10,10),(0,10) and p = (5,5), only the
        // edge at x = 10 lies to the right of p, giving one crossing, so p is inside.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = points[2 * i], yi = points[2 * i + 1], xj = points[2 * j], yj = points[2 * j + 1];
            // The first test makes yi and yj differ, so the division never divides by zero, and it
            // also skips horizontal edges.
            if ((yi > p.y) != (yj > p.y) && p.x < (xj - xi) * (p.y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Keeps the points inside the map after a change. */
    public void update() {
        RectF boundary = getBoundary();
        // A null or empty boundary leaves the points as they are.
        if (boundary != null && !boundary.isEmpty()) {
            for (int i = 0; i + 1 < points.length; i += 2) {
                // Each coordinate is clamped on its own; with a boundary of 0..100, a point at x =
                // -3 moves to 0, which can change the shape and not only shift it.
                points[i] = Math.max(boundary.left, Math.min(boundary.right, points[i]));
                points[i + 1] = Math.max(boundary.top, Math.min(boundary.bottom, points[i + 1]));
            }
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    /** Touch areas keep their size on screen at this map scale (pixels per cell). */
    public void setTouchScale(float scale) {
        // A zero or negative scale is ignored, and the earlier sizes stay in place.
        if (scale > 0) {
            near = 48 / scale;
            paint.setStrokeWidth(4 / scale);
        }
    }

    @Override
    public void draw(Canvas c) {
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        // Only three or more points (six values) close the path, so a two-point wall stays a
        // single segment.
        if (points.length > 4) {
            path.close();
        }
        c.drawPath(path, paint);
        if (isSelected()) {
            for (int i = 0; i + 1 < points.length; i += 2) {
                // While selected, every point gets a handle with a radius of a quarter of the
                // touch radius.
                c.drawCircle(points[i], points[i + 1], near / 4, paint);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isEditable()) {
            // Returning false lets the layer offer the touch to other shapes.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start position is kept to test for a click; the last position is kept to
                // compute the move deltas.
                startX = lastX = event.getX();
                startY = lastY = event.getY();
                moved = false;
                // hitTest also sets activeIndex when it hits a point.
                touchPart = hitTest(lastX, lastY);
                if (touchPart != TouchPart.None) {
                    notifyTouchDown(this);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touchPart != TouchPart.None) {
                    // The delta is taken from the previous event rather than the start, and lastX
                    // and lastY are updated afterwards, so the motion is not added twice.
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (touchPart == TouchPart.Point) {
                        points[2 * activeIndex] += dx;
                        points[2 * activeIndex + 1] += dy;
                    } else {
                        for (int i = 0; i + 1 < points.length; i += 2) {
                            points[i] += dx;
                            points[i + 1] += dy;
                        }
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    moved = true;
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchPart != TouchPart.None) {
                    touchPart = TouchPart.None;
                    // The points are clamped only when the gesture ends, so they may leave the
                    // boundary while dragging.
                    update();
                    if (moved) {
                        notifyMoved(this);
                    }
                    // A click needs an ACTION_UP that ends less than 5 units from where the
                    // gesture started. A cancel never clicks, and a drag that returns close to its
                    // start reports both a move and a click.
                    if (GeometryUtils.distance(startX, startY, event.getX(), event.getY()) < 5
                            && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        notifyClick(this);
                    }
                    invalidate();
                    return true;
                }
                return false;
            default:
                // Any other action is consumed while a gesture is in progress.
                return touchPart != TouchPart.None;
        }
    }

    /**
     * Points win over edges, and the lowest matching index wins among points. The edge loop checks
     * only the segments between consecutive points, and the interior is tested last through
     * contains.
     */
    private TouchPart hitTest(float x, float y) {
        int n = points.length / 2;
        for (int i = 0; i < n; i++) {
            if (GeometryUtils.isPointNear(points[2 * i], points[2 * i + 1], near, x, y)) {
                activeIndex = i;
                return TouchPart.Point;
            }
        }
        for (int i = 0; i + 1 < n; i++) {
            if (GeometryUtils.distanceToSegment(points[2 * i], points[2 * i + 1], points[2 * i + 2], points[2 * i + 3], x, y) < near) {
                return TouchPart.Body;
            }
        }
        return contains(new PointF(x, y)) ? TouchPart.Body : TouchPart.None;
    }
}
