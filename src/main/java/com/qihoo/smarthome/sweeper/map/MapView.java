/*
 * Drives one MapManager from an Android view: setters and size changes mark the fit as stale,
 * postInvalidate queues refresh on the UI thread, and refresh and onDraw refit the matrix only
 * when the manager's content version differs from the one last fitted. Touches go first to the
 * manager's layers; a layer that takes the down keeps the whole gesture, otherwise the scale and
 * gesture detectors feed MapGestureListener, which pans, zooms and passes taps back to the layers.
 */
package com.qihoo.smarthome.sweeper.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows the layers of a MapManager. It fits the map into the view (within the padding) when the
 * map size changes, passes touches to the layers being edited and taps to the layers, and pans
 * and zooms with the other gestures. Its listener hears when the view is ready and when the map
 * was fitted.
 */
public class MapView extends View {

    private MapManager mapManager = new MapManager();
    private HistoryMapCallback listener;
    private final RectF padding = new RectF();
    /**
     * Content version last fitted; the counter counts up from 0, so -1 matches no version and
     * setting it forces a refit on the next refresh or draw.
     */
    private int fittedVersion = -1;
    private boolean readyReported = false;
    private boolean layerTouch = false;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MapGestureListener gestures = new MapGestureListener(context);
        gestureDetector = new GestureDetector(context, gestures);
        scaleDetector = new ScaleGestureDetector(context, gestures);
        // The manager asks for redraws through this view's postInvalidate, so a layer's request
        // goes through post and refresh rather than drawing at once.
        mapManager.setInvalidator(this::postInvalidate);
    }

    public void setMapManager(MapManager mapManager) {
        this.mapManager = mapManager;
        mapManager.setInvalidator(this::postInvalidate);
        mapManager.setViewSize(getWidth(), getHeight());
        fittedVersion = -1;
    }

    public MapManager getMapManager() {
        return mapManager;
    }

    public void setOnMapListener(HistoryMapCallback listener) {
        this.listener = listener;
    }

    /** Space kept free around the map when it is fitted. */
    public void setMapPadding(float left, float top, float right, float bottom) {
        // Unchanged padding returns early, so repeated calls with the same values do not force a
        // refit.
        if (padding.left != left || padding.top != top || padding.right != right || padding.bottom != bottom) {
            padding.set(left, top, right, bottom);
            fittedVersion = -1;
            postInvalidate();
        }
    }

    /** Fits the whole map into the view. */
    public void moveToCenter() {
        RectF content = mapManager.getContentRect();
        mapManager.fitRect(content, padding.left, padding.top, padding.right, padding.bottom);
        invalidate();
    }

    /** Shows rect (map coordinates) as large as fits. */
    public void focusOnRect(RectF rect) {
        mapManager.fitRect(rect, padding.left, padding.top, padding.right, padding.bottom);
        postInvalidate();
    }

    /** Forgets pan and zoom; the map is fitted again. */
    public void reset() {
        mapManager.resetMatrix();
        fittedVersion = -1;
        postInvalidate();
    }

    /** The drawn map changed inside rect (null: the whole map, which is fitted again if its size changed). */
    public void setRect(Rect rect) {
        postInvalidate();
    }

    @Override
    public void postInvalidate() {
        // Overridden so every deferred redraw first runs the refit check on the UI thread.
        post(this::refresh);
    }

    private void refresh() {
        fitIfChanged();
        invalidate();
    }

    private void fitIfChanged() {
        // Fits only once the view has a size and the map has content, and only when the content
        // version moved; e.g. fittedVersion -1 against version 3 refits and stores 3, so later
        // draws leave the user's pan and zoom alone.
        if (getWidth() > 0 && getHeight() > 0 && fittedVersion != mapManager.getContentVersion()
                && !mapManager.getContentRect().isEmpty()) {
            fittedVersion = mapManager.getContentVersion();
            moveToCenter();
            if (listener != null) {
                post(listener::onMapCenter);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mapManager.setViewSize(w, h);
        fittedVersion = -1;
        // onMapReady fires at most once per view, on the first non-zero size.
        if (!readyReported && w > 0 && h > 0) {
            readyReported = true;
            post(() -> {
                if (listener != null) {
                    listener.onMapReady();
                }
            });
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fitIfChanged();
        mapManager.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down decides ownership: if a layer takes it, every later event of the gesture
            // goes to the layers and none to the detectors.
            layerTouch = mapManager.dispatchTouch(this, event);
        } else if (layerTouch) {
            mapManager.dispatchTouch(this, event);
        }
        if (layerTouch) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                layerTouch = false;
            }
            return true;
        }
        // While a pinch is in progress the gesture detector is not fed, so the scale motion does
        // not also scroll or fling the map.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private class MapGestureListener extends BaseGestureListener {

        MapGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The manager converts the tap to map coordinates; a consumed tap redraws at once.
            if (mapManager.dispatchTap(e.getX(), e.getY())) {
                invalidate();
                return true;
            }
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            isScrolling = false;
            isScaling = false;
            return true;
        }

        @Override
        public void cancelAnimations() {
        }

        @Override
        public PointF getScaleFocus(ScaleGestureDetector detector) {
            return new PointF(detector.getFocusX(), detector.getFocusY());
        }

        @Override
        public void scaleMap(float scaleFactor, float px, float py) {
            // The manager refuses factors that would leave 0.1 to 60 pixels per cell, e.g. scale
            // 50 times 1.3 gives 65 and is refused, and then nothing redraws.
            if (mapManager.scale(scaleFactor, px, py)) {
                invalidate();
            }
        }

        @Override
        public void translateMap(float dx, float dy) {
            mapManager.getMatrix().postTranslate(dx, dy);
            invalidate();
        }

        @Override
        public void startFling(float downX, float downY, float velocityX, float velocityY) {
        }

        @Override
        public void startZoom(float centerScaleFactor) {
            // Double tap zooms about the view centre rather than the tap point, e.g. factor 1.1
            // about (540, 960) on a 1080 by 1920 view.
            scaleMap(centerScaleFactor, getWidth() / 2f, getHeight() / 2f);
        }

        @Override
        public void startPanBack() {
        }
    }
}
