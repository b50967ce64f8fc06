package com.qihoo.smarthome.sweeper.map;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.smarthome.sweeper.map.layer.MapLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of one map and the transform from map coordinates (cells) to view pixels.
 */
public class MapManager {

    private static final float MIN_SCALE = 0.1f;
    private static final float MAX_SCALE = 60f;

    private final Matrix matrix = new Matrix();
    private final RectF contentRect = new RectF();
    private final List<MapLayer> layers = new ArrayList<>();
    private int viewWidth;
    private int viewHeight;
    private int contentVersion;
    private Runnable invalidator;
    private MapLayer touchLayer;
    private boolean mapSelected = false;
    private boolean errorInSelectedMap = false;

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** The map content in view pixels (a copy). */
    public RectF getMapRect() {
        RectF rect = new RectF(contentRect);
        matrix.mapRect(rect);
        return rect;
    }

    /** The map content in map coordinates. */
    public RectF getContentRect() {
        return contentRect;
    }

    public void setContentRect(RectF rect) {
        if (!contentRect.equals(rect)) {
            contentRect.set(rect);
            contentVersion++;
        }
    }

    int getContentVersion() {
        return contentVersion;
    }

    /** Moves the view point (x, y) to the middle of the view. */
    public void moveToCenter(float x, float y) {
        matrix.postTranslate(viewWidth / 2f - x, viewHeight / 2f - y);
    }

    /** Scales about (px, py) in view pixels; false when the scale would leave its limits. */
    public boolean scale(float factor, float px, float py) {
        float next = getScale() * factor;
        if (factor <= 0 || next < MIN_SCALE || next > MAX_SCALE) {
            return false;
        }
        matrix.postScale(factor, factor, px, py);
        return true;
    }

    /** Pixels per map cell. */
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /** Sets the scale (pixels per cell), dropping any pan. */
    public void setScale(float scale) {
        matrix.setScale(scale, scale);
    }

    /** Whether a stored map is chosen (restore list). */
    public void setSelectedMapId(boolean selected) {
        mapSelected = selected;
    }

    /** Whether the chosen stored map is faulty (restore list). */
    public void setHasErrorInSelectedMap(boolean error) {
        errorInSelectedMap = error;
    }

    /** Shows rect (map coordinates) as large as fits between the given paddings of the view. */
    public void fitRect(RectF rect, float left, float top, float right, float bottom) {
        RectF target = new RectF(left, top, viewWidth - right, viewHeight - bottom);
        if (rect.width() > 0 && rect.height() > 0 && target.width() > 0 && target.height() > 0) {
            matrix.setRectToRect(rect, target, Matrix.ScaleToFit.CENTER);
        }
    }

    public void resetMatrix() {
        matrix.reset();
    }

    public PointF toMapPoint(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public void addLayer(MapLayer layer) {
        if (!layers.contains(layer)) {
            layers.add(layer);
        }
    }

    void setInvalidator(Runnable invalidator) {
        this.invalidator = invalidator;
    }

    /** Asks the view to draw again. */
    public void invalidate() {
        if (invalidator != null) {
            invalidator.run();
        }
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        for (MapLayer layer : new ArrayList<>(layers)) {
            layer.draw(canvas, this);
        }
        canvas.restore();
    }

    /** A touch in view pixels for the layers; true while a layer has the gesture. */
    boolean dispatchTouch(View view, MotionEvent event) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        MotionEvent mapEvent = MotionEvent.obtain(event);
        mapEvent.transform(inverse);
        try {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchLayer = null;
                for (int i = layers.size() - 1; i >= 0; i--) {
                    if (layers.get(i).onTouch(view, mapEvent)) {
                        touchLayer = layers.get(i);
                        return true;
                    }
                }
                return false;
            }
            if (touchLayer == null) {
                return false;
            }
            touchLayer.onTouch(view, mapEvent);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchLayer = null;
            }
            return true;
        } finally {
            mapEvent.recycle();
        }
    }

    /** A tap in view pixels for the layers, topmost first. */
    boolean dispatchTap(float x, float y) {
        PointF point = toMapPoint(x, y);
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (layers.get(i).onTap(point.x, point.y)) {
                return true;
            }
        }
        return false;
    }
}
