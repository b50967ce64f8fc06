package com.huawei.hiardemo.java;

import android.view.MotionEvent;

/**
 * A touch gesture queued from the UI thread for the GL thread. Types: 1 down, 2 single tap up,
 * 3 scroll, 4 fling. The screen also handles 5 (double move: the selected object moves by
 * getDelta()), which no factory here makes. The events are copies, since the view system recycles
 * its own after dispatch.
 */
public class GestureEvent {
    private final int type;
    private final MotionEvent event;
    private final MotionEvent currentEvent;
    private final float[] delta;

    private GestureEvent(int type, MotionEvent event, MotionEvent currentEvent, float[] delta) {
        this.type = type;
        this.event = MotionEvent.obtain(event);
        this.currentEvent = currentEvent == null ? null : MotionEvent.obtain(currentEvent);
        this.delta = delta;
    }

    public static GestureEvent down(MotionEvent event) {
        return new GestureEvent(1, event, null, null);
    }

    public static GestureEvent singleTapUp(MotionEvent event) {
        return new GestureEvent(2, event, null, null);
    }

    public static GestureEvent scroll(MotionEvent start, MotionEvent now, float distanceX, float distanceY) {
        return new GestureEvent(3, start, now, new float[]{distanceX, distanceY});
    }

    public static GestureEvent fling(MotionEvent start, MotionEvent now, float velocityX, float velocityY) {
        return new GestureEvent(4, start, now, new float[]{velocityX, velocityY});
    }

    public int getType() {
        return type;
    }

    /** The touch-down event (for a scroll or fling, the start of the gesture). */
    public MotionEvent getEvent() {
        return event;
    }

    /** The latest event of a scroll or fling. */
    public MotionEvent getCurrentEvent() {
        return currentEvent;
    }

    /** Screen distance in pixels (x, y) since the previous scroll event, as GestureDetector gives it. */
    public float[] getDelta() {
        return delta;
    }
}
