package com.qihoo.smarthome.sweeper.map.shape;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the editable shapes: selection, the editable flag, the boundary the shape must stay in,
 * and the callback that tells the layer about touches, moves, clicks and redraws.
 */
public abstract class BaseShape implements Shape {

    /** What a shape tells its layer. */
    public interface Callback {
        void onTouchDown(Shape shape);

        void onMoved(Shape shape);

        void onClick(Shape shape);

        void onInvalidate();
    }

    private Callback callback;
    private boolean selected;
    private boolean editable;
    private RectF boundary;

    public BaseShape() {
    }

    @Override
    public abstract RectF getBounds();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public RectF getBoundary() {
        return boundary;
    }

    public void setBoundary(RectF boundary) {
        this.boundary = boundary;
    }

    /**
     * Sets the rectangle to draw from the reference rectangle; false when the shape keeps its own
     * drawing rectangle (while it is dragged).
     */
    public boolean canChangeBounds(RectF drawRect, RectF rect) {
        drawRect.set(rect);
        return true;
    }

    protected void notifyTouchDown(Shape shape) {
        if (callback != null) {
            callback.onTouchDown(shape);
        }
    }

    protected void notifyMoved(Shape shape) {
        if (callback != null) {
            callback.onMoved(shape);
        }
    }

    protected void notifyClick(Shape shape) {
        if (callback != null) {
            callback.onClick(shape);
        }
    }

    protected void invalidate() {
        if (callback != null) {
            callback.onInvalidate();
        }
    }
}
