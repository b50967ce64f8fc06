/*
 * Runs a handler thread that repaints the whole surface, white first and then the MapManager's
 * layers, whenever requestRender is called. Requests made before the looper exists are dropped
 * because handler is still null, so onLooperPrepared renders once as soon as the handler is set.
 */
package com.qihoo.smarthome.sweeper.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

/**
 * Draws the map onto a surface on its own thread, one frame per requestRender.
 */
public class MapRenderThread extends HandlerThread {

    private final SurfaceHolder holder;
    private final MapManager mapManager;
    private final Runnable renderTask = this::render;
    private volatile Handler handler;

    public MapRenderThread(String name, SurfaceHolder holder, MapManager mapManager) {
        super(name);
        this.holder = holder;
        this.mapManager = mapManager;
    }

    @Override
    protected void onLooperPrepared() {
        handler = new Handler(getLooper());
        requestRender();
    }

    public void requestRender() {
        Handler h = handler;
        if (h != null) {
            // Removing the pending task first folds a burst of requests into a single frame.
            h.removeCallbacks(renderTask);
            h.post(renderTask);
        }
    }

    private void render() {
        // lockCanvas returns null when the surface cannot be drawn on; that frame is then skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            try {
                canvas.drawColor(Color.WHITE);
                mapManager.draw(canvas);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
