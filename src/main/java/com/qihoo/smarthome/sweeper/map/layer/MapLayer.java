package com.qihoo.smarthome.sweeper.map.layer;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.smarthome.sweeper.map.MapManager;

/**
 * One layer of the map, drawn in map coordinates.
 */
public interface MapLayer {

    void draw(Canvas canvas, MapManager manager);

    /** A touch in map coordinates; true when the layer takes the gesture. */
    default boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /** A tap at (x, y) in map coordinates; true when the layer used it. */
    default boolean onTap(float x, float y) {
        return false;
    }
}
