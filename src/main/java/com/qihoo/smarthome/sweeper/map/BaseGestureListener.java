/*
 * Adapts GestureDetector and ScaleGestureDetector callbacks into calls on abstract map operations
 * that a subclass supplies: a down cancels running animations, scroll and pinch move or scale the
 * map directly, and fling and double tap start animations. The flags isScrolling and isScaling are
 * set here and left for the subclass to clear; MapView's subclass clears them in onUp. The
 * Scroller and BoundsHelper are shared tools for the subclass's animations.
 */
package com.qihoo.smarthome.sweeper.map;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Scroller;

/**
 * Turns gestures into map moves: scroll pans, pinch scales, fling and double tap hand over to the
 * view's animations.
 */
public abstract class BaseGestureListener extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener {

    /** How far a rectangle must move to cover a frame. */
    public static class BoundsHelper {
        private float offsetX;
        private float offsetY;

        /** Whether bounds leaves a gap inside the frame left..right, top..bottom. */
        public boolean isOutOfBounds(RectF bounds, float left, float right, float top, float bottom) {
            // Offset is the shift that closes the gap: if bounds starts right of the frame's left
            // edge it moves left by the difference, else if it ends short of the right edge it
            // moves right; e.g. bounds.left 10 with frame left 0 gives offsetX -10. The left case
            // is tested first, so a rectangle narrower than the frame is aligned to its left edge.
            offsetX = bounds.left > left ? left - bounds.left : bounds.right < right ? right - bounds.right : 0;
            offsetY = bounds.top > top ? top - bounds.top : bounds.bottom < bottom ? bottom - bounds.bottom : 0;
            return offsetX != 0 || offsetY != 0;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }
    }

    protected boolean isScrolling = false;
    protected boolean isScaling = false;
    protected int pointerCount = 0;
    protected final Scroller scroller;
    protected final BoundsHelper boundsHelper = new BoundsHelper();

    public BaseGestureListener(Context context) {
        scroller = new Scroller(context);
    }

    public void setPointerCount(int pointerCount) {
        this.pointerCount = pointerCount;
    }

    /** The gesture ended (up or cancel). */
    public abstract boolean onUp(MotionEvent e);

    public abstract void cancelAnimations();

    public abstract PointF getScaleFocus(ScaleGestureDetector detector);

    public abstract void scaleMap(float scaleFactor, float px, float py);

    public abstract void translateMap(float dx, float dy);

    public abstract void startFling(float downX, float downY, float velocityX, float velocityY);

    public abstract void startZoom(float centerScaleFactor);

    public abstract void startPanBack();

    @Override
    public boolean onDown(MotionEvent e) {
        // Stopping animations on every down lets a new touch take over from a running fling or
        // zoom.
        cancelAnimations();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        isScrolling = true;
        // The detector reports the previous position minus the current one, so the distances are
        // negated to move the map with the finger.
        translateMap(-distanceX, -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        startFling(e2.getX(), e2.getY(), velocityX, velocityY);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Zooms in by a fixed 10% per double tap; the subclass chooses the zoom centre.
        startZoom(1.1f);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        isScaling = true;
        PointF focus = getScaleFocus(detector);
        scaleMap(detector.getScaleFactor(), focus.x, focus.y);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
