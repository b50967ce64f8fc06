/*
 * Shows a zoomable, pannable map on a SurfaceView whose frames are drawn by a separate render
 * thread, while touch gestures on the UI thread change the shared MapManager transform.
 * surfaceCreated starts the render thread, surfaceChanged fits the whole map into the view, and
 * surfaceDestroyed cancels pending animations before stopping the thread. Touch events go first to
 * the scale detector, and to the gesture detector only when no pinch is in progress; both report
 * to the inner listener. The listener scales or translates the map and runs fling, zoom and
 * pan-back animations as Runnables posted on this view. Each change requests a frame, and a map
 * pushed out of bounds is pulled back into view.
 */
package com.qihoo.smarthome.sweeper.map;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.qihoo.common.log.Logger;

public class MapSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback,
        View.OnTouchListener {

    /**
     * Created in surfaceCreated and set to null in surfaceDestroyed, so it is null whenever no
     * surface exists; postInvalidate, scaleMap and translateMap check this before requesting a
     * frame.
     */
    private MapRenderThread renderThread;

    private MapGestureListener gestureListener;

    /**
     * Holds the map rect and transform; it is shared between gesture code on the UI thread and the
     * render thread that draws from it.
     */
    private MapManager mapManager;

    private GestureDetectorCompat gestureDetector;

    private ScaleGestureDetector scaleDetector;

    private HistoryMapCallback mapListener;

    /**
     * Cleared when a touch sequence ends with up or cancel.
     */
    boolean interacting = false;

    public void setOnMapListener(HistoryMapCallback l) {
        this.mapListener = l;
    }

    private void init(Context context) {
        // Ordinary View drawing and caching are switched off because every frame goes into the
        // surface from the render thread.
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
        setWillNotDraw(true);
        getHolder().addCallback(this);
        // Declares the surface has no transparent pixels, so it is not blended with whatever lies
        // behind it.
        getHolder().setFormat(PixelFormat.OPAQUE);

        mapManager = new MapManager();
        gestureListener = new MapGestureListener(context);
        // One listener object serves both detectors, so scroll, fling and pinch callbacks all see
        // the same isScrolling and isScaling flags.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, gestureListener);
        setOnTouchListener(this);
    }

    public MapSurfaceView(Context context) {
        super(context);
        Logger.error("DrawSurfaceView(context=" + context + ")");
        init(context);
    }

    public MapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.error("DrawSurfaceView(context=" + context + ", attrs=" + attrs + ")");
        init(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.error("surfaceCreated(holder=" + holder + ")");
        // A fresh thread is made for each surface lifetime, because surfaceDestroyed quits the
        // previous one.
        renderThread = new MapRenderThread("thread_draw", holder, mapManager);
        renderThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.error("surfaceChanged(holder=" + holder + ", format=" + format + ", width=" + width
                + ", height=" + height + ")");

        // Fits the whole map: it centers on the map rect, then scales about that center by the
        // smaller axis ratio so both sides fit. Example: a 1000x500 view and a 2000x2000 map rect
        // give ratios 0.5 and 0.25, so the scale is 0.25 and height is the limiting side.
        mapManager.setViewSize(width, height);
        RectF rectF = mapManager.getMapRect();
        mapManager.moveToCenter(rectF.centerX(), rectF.centerY());

        float scaleX = (float) width / rectF.width();
        float scaleY = (float) height / rectF.height();
        float scale = Math.min(scaleX, scaleY);
        mapManager.scale(scale, rectF.centerX(), rectF.centerY());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.error("surfaceDestroyed(holder=" + holder + ")");
        // Posted animation Runnables are removed first; with renderThread then null, any later
        // scale or translate call does nothing until a new surface is created.
        gestureListener.cancelAnimations();
        renderThread.quit();
        renderThread = null;
    }

    public MapManager getMapManager() {
        return mapManager;
    }

    @Override
    public void postInvalidate() {
        if (renderThread != null) {
            renderThread.requestRender();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stored before dispatch so getScaleFocus, which runs during this same dispatch, sees the
        // current pointer count.
        gestureListener.setPointerCount(event.getPointerCount());
        HistoryMapCallback l = mapListener;
        boolean result = false;
        // The scale detector always gets the event so it can track a pinch from start to end; the
        // gesture detector is skipped mid-pinch, so no scroll or fling fires while scaling. The
        // result is true if either detector consumed the event.
        result = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            if (gestureDetector.onTouchEvent(event)) {
                result = true;
            }
        }
        // Masking drops the pointer index bits; only the final up or a cancel reaches the case
        // below, not a secondary pointer's up.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                interacting = false;
                // Called directly so the listener can settle the map after a scroll or pinch ends.
                gestureListener.onUp(event);
                break;
        }

        return result;
    }

    /**
     * Grows the map rect by half the view size on every side, so the map edge may travel up to
     * half a view past the screen edge before it counts as out of bounds. Example: a 1080x1920
     * view adds 540 to the left and right and 960 to the top and bottom.
     */
    RectF getMapBounds() {
        RectF rect = mapManager.getMapRect();
        rect.inset(-getWidth() / 2, -getHeight() / 2);
        return rect;
    }

    /**
     * Maps detector callbacks from the base class onto map transforms, and holds the latest fling,
     * zoom and pan Runnable. Cancelling one removes it from this view's queue.
     */
    class MapGestureListener extends BaseGestureListener {

        MapSurfaceView.MapGestureListener.FlingAnimator flingAnimator;

        ZoomAnimator zoomAnimator;

        PanAnimator panAnimator;

        public MapGestureListener(Context context) {
            super(context);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (!isScrolling && !isScaling) {
                HistoryMapCallback l = mapListener;
            }
        }

        @Override
        public boolean onUp(MotionEvent e) {
            // The pull-back happens only after a scroll or pinch, so a plain tap leaves the map
            // alone; the flags are reset so the next sequence starts clean.
            if (isScrolling || isScaling) {
                if (boundsHelper.isOutOfBounds(getMapBounds(), 0, getWidth(), 0, getHeight())) {
                    startPanBack();
                }
                isScrolling = false;
                isScaling = false;
            }

            return true;
        }

        @Override
        public void cancelAnimations() {
            cancelFling();
            cancelZoom();
            cancelPan();
        }

        @Override
        public PointF getScaleFocus(ScaleGestureDetector detector) {
            float centerX, centerY;
            // Pivots on the view center for a one-pointer gesture, or when the grown map bounds
            // are narrower or shorter than the view; otherwise it pivots on the fingers' focus
            // point. Example: grown bounds 800 wide in a 1080x1920 view give a pivot of (540,
            // 960).
            if (pointerCount == 1 || getMapBounds().width() < getWidth() || getMapBounds().height() < getHeight()) {
                centerX = getWidth() / 2;
                centerY = getHeight() / 2;
            } else {
                centerX = detector.getFocusX();
                centerY = detector.getFocusY();
            }
            return new PointF(centerX, centerY);
        }

        @Override
        public void scaleMap(float scaleFactor, float px, float py) {
            // A frame is requested only when mapManager.scale returns true.
            if (renderThread == null) {
                return;
            }

            if (mapManager.scale(scaleFactor, px, py)) {
                renderThread.requestRender();
            }
        }

        @Override
        public void translateMap(float topDownScrollX, float topDownScrollY) {
            if (renderThread == null) {
                return;
            }

            // A frame is requested only when postTranslate returns true.
            if (mapManager.getMatrix().postTranslate(topDownScrollX, topDownScrollY)) {
                renderThread.requestRender();
            }
        }

        @Override
        public void startFling(float down_x, float down_y, float velocityX, float velocityY) {
            // The first frame runs after 30 ms.
            flingAnimator = new FlingAnimator(down_x, down_y, velocityX, velocityY);
            postOnAnimationDelayed(flingAnimator, 30);
        }

        @Override
        public void startZoom(float centerScaleFactor) {
            // An animated zoom always pivots on the view center, whatever the touch position.
            zoomAnimator = new ZoomAnimator(centerScaleFactor, getWidth() / 2, getHeight() / 2);
            postOnAnimationDelayed(zoomAnimator, 10);
        }

        @Override
        public void startPanBack() {
            // Any running pan-back is removed first, so two pan animations never add their steps
            // together.
            cancelPan();
            panAnimator = new PanAnimator();
            postOnAnimationDelayed(panAnimator, 25);
        }

        public void cancelFling() {
            if (flingAnimator != null) {
                removeCallbacks(flingAnimator);
                flingAnimator = null;
            }
        }

        public void cancelZoom() {
            if (zoomAnimator != null) {
                removeCallbacks(zoomAnimator);
                zoomAnimator = null;
            }
        }

        public void cancelPan() {
            if (panAnimator != null) {
                removeCallbacks(panAnimator);
                panAnimator = null;
            }
        }

        /**
         * 处理惯性动画
         */
        class FlingAnimator implements Runnable {

            private int lastX = 0;
            private int lastY = 0;

            public FlingAnimator(float down_x, float down_y, float velocityX, float velocityY) {
                lastX = (int) down_x;
                lastY = (int) down_y;
                // Integer limits leave the scroller unbounded; the animator checks the map bounds
                // itself on every frame, and velocities are truncated to whole pixels per second.
                scroller.fling((int) down_x, (int) down_y, (int) velocityX, (int) velocityY, Integer.MIN_VALUE,
                        Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            }

            @Override
            public void run() {
                // Each frame moves the map by how far the scroller advanced since the last frame,
                // so the moves add up to the fling distance. Example: lastX 100 and currX 130 give
                // dx 30. Leaving the bounds stops the fling and hands over to pan-back. Once the
                // scroller finishes, nothing is reposted.
                if (scroller.computeScrollOffset()) {
                    int x = scroller.getCurrX();
                    int y = scroller.getCurrY();
                    int dx = x - lastX;
                    int dy = y - lastY;
                    lastX = scroller.getCurrX();
                    lastY = scroller.getCurrY();

                    if (boundsHelper.isOutOfBounds(getMapBounds(), 0, getWidth(), 0, getHeight())) {
                        startPanBack();
                    } else {
                        translateMap(dx, dy);
                        postOnAnimationDelayed(this, 30);
                    }
                }
            }

        }

        /**
         * 用来自动向正确位置滚动地图
         */
        class PanAnimator implements Runnable {

            private int steps = 1;

            private float dx = 0, dy = 0;

            public PanAnimator() {
                // Splits the offset held by boundsHelper, set at the out-of-bounds check that led
                // here, into ten equal steps. Example: an offset of 200 moves the map 20 per step.
                dx = boundsHelper.getOffsetX() / 10.0F;
                dy = boundsHelper.getOffsetY() / 10.0F;
            }

            @Override
            public void run() {
                // steps starts at 1 and is post-incremented, so values 1 to 10 move the map ten
                // times, 25 ms apart. The eleventh run clears the field instead of reposting.
                if (steps++ <= 10) {
                    translateMap(dx, dy);
                    postOnAnimationDelayed(this, 25);
                } else {
                    panAnimator = null;
                }
            }

        }

        /**
         * 处理缩放动画
         */
        class ZoomAnimator implements Runnable {

            float scale, pivotX, pivotY;

            int steps = 0;

            public ZoomAnimator(float centerScaleFactor, float x, float y) {
                this.scale = centerScaleFactor;
                this.pivotX = x;
                this.pivotY = y;
            }

            @Override
            public void run() {
                // The same factor is applied ten times, so the overall zoom is the factor to the
                // tenth power; a factor of 1.1 gives about 2.59x. Bounds are checked once, after
                // the last step.
                if (steps++ < 10) {
                    scaleMap(scale, pivotX, pivotY);
                    postOnAnimationDelayed(this, 25);
                } else {
                    if (boundsHelper.isOutOfBounds(getMapBounds(), 0, getWidth(), 0, getHeight())) {
                        startPanBack();
                    }
                }
            }

        }

    }

}
