/*
 * Shows starCount rating marks as circles in equal cells across the width and sets the mark from
 * the touch x. Every touch action, including moves, recomputes the value, and the listener hears
 * only actual changes. setIntegerMark decides whether the value is rounded up to whole marks.
 */
package com.qihoo.smarthome.sweeper.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A row of rating marks; touching it sets the mark (whole marks when setIntegerMark(true)). */
public class StarBar extends View {

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnStarChangeListener listener;
    private boolean integerMark;
    private int starCount = 5;
    private float mark;

    public StarBar(Context context) {
        super(context);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
        invalidate();
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (starCount <= 0) {
            return;
        }
        // Each mark gets an equal share of the width, and the circle fits 80% of the smaller of
        // cell width and height.
        float cell = getWidth() / (float) starCount;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < starCount; i++) {
            // Fractional marks colour the whole circle. With mark 2.3, circles 0, 1 and 2 are
            // coloured, because 2 < 2.3.
            paint.setColor(i < mark ? Color.rgb(0xFF, 0xB3, 0x00) : Color.LTGRAY);
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (starCount <= 0 || getWidth() == 0) {
            return false;
        }
        // The touch x is scaled to 0..starCount and clamped, so drags past either end give 0 or
        // starCount. With width 500 and 5 marks, x = 230 gives 2.3.
        float value = Math.max(0f, Math.min(starCount, event.getX() * starCount / getWidth()));
        // Rounds up, so any touch inside a cell selects that whole mark: 2.3 becomes 3, and only x
        // at or before 0 gives 0.
        value = integerMark ? (float) Math.ceil(value) : value;
        // Repeated moves within the same value do not call the listener again.
        if (value != mark) {
            mark = value;
            invalidate();
            if (listener != null) {
                listener.onStarChange(mark);
            }
        }
        return true;
    }
}
