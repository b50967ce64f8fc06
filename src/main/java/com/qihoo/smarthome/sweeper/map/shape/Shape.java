package com.qihoo.smarthome.sweeper.map.shape;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Something drawn on the map, in map coordinates (cells).
 */
public interface Shape {

    RectF getBounds();

    void draw(Canvas canvas);

    /** A touch in map coordinates; true when the shape takes the gesture. */
    boolean onTouch(View view, MotionEvent event);

    void setSelected(boolean selected);

    boolean isSelected();
}
