/*
 * Draws a rectangle outline and, while editable, lets one finger drag the whole rectangle, one
 * edge or one corner. A touch-down picks the part with hitTest. Each move shifts the temporary
 * workRect through dragBy. Release or a second finger writes workRect back into rect through
 * GeometryUtils.normalizeRect. Listeners hear the touch-down, the end of a move and a short tap.
 */
package com.qihoo.smarthome.sweeper.map.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.smarthome.sweeper.map.util.GeometryUtils;

/**
 * 矩形，线框
 */

public class RectShape extends BaseShape {

    /**
     * Committed rectangle; getRect and getBounds hand out this same object, and it is reassigned
     * from workRect when a gesture ends.
     */
    protected RectF rect;
    protected Paint paint;

    protected float handleSize = 28;  //顶点触摸区域半径
    protected float touchTolerance = 20;   //线段附近触摸垫区域（线段左右的区域宽度一半）

    protected RectF workRect = new RectF();  //工作矩形(触摸拖拽时，暂时的区域)

    private float startX, startY;   //触摸点按下位置(停止拖动时用于计算距离，小于容忍度时触发点击事件）

    private float lastX, lastY; //最近一个触摸事件位置(用于拖动时计算偏移量）
    private boolean touching = false; //正在触摸（移动）
    private boolean moved = false;  //移动过了（或缩放了）

    private TouchPart touchPart = TouchPart.None;
    private int activeIndex = 0; //点或边的索引(左上0起顺时针)

    public RectShape(RectF rect, Paint paint) {
        super();
        this.rect = rect;
        this.paint = paint;
    }

    public RectF getRect() {
        return rect;
    }

    @Override
    public RectF getBounds() {
        return rect;
    }

    @Override
    public void draw(Canvas c) {
        // Once a drag has moved, canChangeBounds writes nothing, so workRect keeps the dragged
        // position; before that the base class receives workRect and rect.
        canChangeBounds(workRect, rect);
        c.drawRect(workRect, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isEditable()) {
            return handleTouch(event);
        }
        return super.onTouch(v, event);
    }

    /**
     * Returns true while a gesture owns the touch; a down that misses every part returns false,
     * and the moves that follow are ignored.
     */
    public boolean handleTouch(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = lastX = event.getX();
                startY = lastY = event.getY();
                // hitTest works on workRect as draw last left it, and also sets activeIndex for
                // dragBy.
                touchPart = hitTest(lastX, lastY);
                if (touchPart != TouchPart.None) {
                    touching = true;
                    canChangeBounds(workRect, rect);
                    notifyTouchDown(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    moved = true;
                    // Deltas come from the previous event, so each move adds only its own step;
                    // events at x 100, 104, 110 shift by 4, then 6.
                    dragBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touching) {
                    // A second finger ends the gesture at once: workRect is committed and moved is
                    // cleared, so no notifyMoved or click follows, and the later UP finds touching
                    // false.
                    moved = false;
                    touching = false; //多只手指时，不能进入移动了，不能更新起止点了
                    rect = GeometryUtils.normalizeRect(getBoundary(), workRect);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touching) {
                    touching = false;
                    rect = GeometryUtils.normalizeRect(getBoundary(), workRect);
                    if (moved) {
                        moved = false;
                        notifyMoved(this); //移动或缩放完成了
                    }
                    // A tap is an UP less than 5 pixels from the down point: down at (100,100) and
                    // up at (103,104) give 5, so no click fires. CANCEL never clicks, and a drag
                    // that returns near its start fires both notifyMoved and notifyClick.
                    float distance = GeometryUtils.distance(startX, startY, event.getX(), event.getY());
                    if (distance < 5 && action == MotionEvent.ACTION_UP) {
                        notifyClick(this); //点击事件
                    }
                    invalidate();
                }
        }

        // Both flags are false after UP, CANCEL or a second finger, so only a down that hit or an
        // active drag returns true.
        return touching || moved;
    }

    /**
     * 移动中，不允许拉大小
     *
     * @param drawRect 本次绘制使用的矩形
     * @param rect     参考尺寸的矩形
     */
    @Override
    public boolean canChangeBounds(RectF drawRect, RectF rect) {
        if (!moved) {
            return super.canChangeBounds(drawRect, rect);
        }
        return false;
    }

    /**
     * Corners are tested first with the wider radius handleSize plus touchTolerance (48), then
     * edges within touchTolerance (20), then the inside. A touch near a corner therefore picks the
     * corner even though it also lies near two edges. Edge indices run top, right, bottom, left.
     */
    private TouchPart hitTest(float x, float y) {
        float near = handleSize + touchTolerance; //感应区
        if (GeometryUtils.isPointNear(workRect.left, workRect.top, near, x, y)) {
            activeIndex = 0;
            return TouchPart.Point;
        } else if (GeometryUtils.isPointNear(workRect.right, workRect.top, near, x, y)) {
            activeIndex = 1;
            return TouchPart.Point;
        } else if (GeometryUtils.isPointNear(workRect.right, workRect.bottom, near, x, y)) {
            activeIndex = 2;
            return TouchPart.Point;
        } else if (GeometryUtils.isPointNear(workRect.left, workRect.bottom, near, x, y)) {
            activeIndex = 3;
            return TouchPart.Point;
        } else if (GeometryUtils.distanceToSegment(workRect.left, workRect.top, workRect.right, workRect.top, x, y) < touchTolerance) {
            activeIndex = 0;
            return TouchPart.Segment;
        } else if (GeometryUtils.distanceToSegment(workRect.right, workRect.top, workRect.right, workRect.bottom, x, y) < touchTolerance) {
            activeIndex = 1;
            return TouchPart.Segment;
        } else if (GeometryUtils.distanceToSegment(workRect.right, workRect.bottom, workRect.left, workRect.bottom, x, y) < touchTolerance) {
            activeIndex = 2;
            return TouchPart.Segment;
        } else if (GeometryUtils.distanceToSegment(workRect.left, workRect.bottom, workRect.left, workRect.top, x, y) < touchTolerance) {
            activeIndex = 3;
            return TouchPart.Segment;
        } else if (workRect.contains(x, y)) {
            return TouchPart.Body;
        }
        return TouchPart.None;
    }


    /**
     * Body moves all four sides. An edge moves one side along its normal only, so dragging edge 1
     * by (10, 5) adds 10 to right. A corner moves its two sides. Nothing here stops sides from
     * crossing.
     */
    private void dragBy(float dx, float dy) {
        if (touchPart == TouchPart.Body) {
            workRect.offset(dx, dy);
        } else if (touchPart == TouchPart.Segment) {
            if (activeIndex == 0) {
                workRect.top += dy;
            } else if (activeIndex == 1) {
                workRect.right += dx;
            } else if (activeIndex == 2) {
                workRect.bottom += dy;
            } else if (activeIndex == 3) {
                workRect.left += dx;
            }
        } else if (touchPart == TouchPart.Point) {
            if (activeIndex == 0) {
                workRect.left += dx;
                workRect.top += dy;
            } else if (activeIndex == 1) {
                workRect.right += dx;
                workRect.top += dy;
            } else if (activeIndex == 2) {
                workRect.right += dx;
                workRect.bottom += dy;
            } else if (activeIndex == 3) {
                workRect.left += dx;
                workRect.bottom += dy;
            }
        }
    }

}
