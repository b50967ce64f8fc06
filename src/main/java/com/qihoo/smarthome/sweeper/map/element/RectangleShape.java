package com.qihoo.smarthome.sweeper.map.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.smarthome.sweeper.map.shape.RectShape;
import com.qihoo.smarthome.sweeper.map.util.GeometryUtils;

/**
 * A rectangle of the map: a room, a sweep area, a forbid area or a mop forbid area.
 */
public class RectangleShape extends RectShape {

    public static final int TYPE_ROOM = 0;
    public static final int TYPE_AREA = 1;
    public static final int TYPE_FORBID = 2;
    public static final int TYPE_MOP_FORBID = 3;

    private static final float HANDLE_PX = 28;
    private static final float TOLERANCE_PX = 20;

    private final int id;
    private final int type;
    private boolean clickable = true;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectangleShape(int id, int type, RectF rect, Paint paint) {
        super(rect, paint);
        this.id = id;
        this.type = type;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFF3F7FBF);
    }

    /** A copy with its own rectangle. */
    public RectangleShape(RectangleShape other) {
        this(other.id, other.type, new RectF(other.rect), other.paint);
        this.clickable = other.clickable;
        setBoundary(other.getBoundary());
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /** A forbid area for sweeping (mop forbid areas are not). */
    public boolean isForbidArea() {
        return type == TYPE_FORBID;
    }

    public boolean contains(PointF point) {
        return point != null && rect.contains(point.x, point.y);
    }

    /** Takes the rectangle back into order and into the map after a change. */
    public void update() {
        rect = GeometryUtils.normalizeRect(getBoundary(), rect);
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /** Touch areas keep their size on screen at this map scale (pixels per cell). */
    public void setTouchScale(float scale) {
        if (scale > 0) {
            handleSize = HANDLE_PX / scale;
            touchTolerance = TOLERANCE_PX / scale;
            borderPaint.setStrokeWidth(2 / scale);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            canChangeBounds(workRect, rect);
        }
        return super.onTouch(v, event);
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        if (isSelected()) {
            c.drawRect(workRect, borderPaint);
        }
    }
}
