/*
 * Draws a round pad with a knob and turns touches into callbacks: a down touch calls onStart and
 * then runs the move branch, moves call onMove with angle and speed, and up or cancel calls onEnd
 * and resets the knob. The knob offset, angle and speed are fields shared between onTouchEvent and
 * onDraw. Every handled touch ends with invalidate so the knob is redrawn. The pad ignores touches
 * while disabled and draws in grey.
 */
package com.qihoo.smarthome.sweeper.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round joystick. The angle is in radians from straight up, positive to the left (pi = straight
 * down); the speed is the knob's distance from the centre, 0 to 1.
 */
public class JoyStickView extends View {

    public enum State {
        IDLE, DRAGGING
    }

    public interface JoyStickCallback {
        void onStart();

        void onMove(float radian, float speed);

        void onEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private JoyStickCallback callback;
    private State state = State.IDLE;
    /**
     * Last reported angle and speed. They are kept between moves for the getters and set back to 0
     * on release.
     */
    private float angle;
    private float speed;
    /**
     * Knob offset from the view centre in pixels, clamped so the knob centre never leaves the pad
     * circle.
     */
    private float knobX;
    private float knobY;

    public JoyStickView(Context context) {
        super(context);
    }

    public JoyStickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(JoyStickCallback callback) {
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    public float getAngle() {
        return angle;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The same radius as onTouchEvent's min(width, height) / 2, so drawing and touch mapping
        // agree.
        float radius = Math.min(cx, cy);
        paint.setColor(isEnabled() ? Color.rgb(0xCF, 0xE3, 0xF7) : Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(isEnabled() ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
        // The knob is a third of the pad radius, and its centre can reach the rim, so it may
        // overhang the pad edge.
        canvas.drawCircle(cx + knobX, cy + knobY, radius / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // dx and dy are measured from the view centre, with y growing downwards as in screen
        // coordinates.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = State.DRAGGING;
                if (callback != null) {
                    callback.onStart();
                }
                // fall through: the touch point is the first move
            case MotionEvent.ACTION_MOVE:
                float distance = (float) Math.hypot(dx, dy);
                // Points outside the pad are pulled back onto its rim along the same direction.
                // With radius 100, a touch at dx 120, dy 160 has distance 200 and scale 0.5, so
                // the knob sits at (60, 80) and speed is 1.
                float scale = distance > radius ? radius / distance : 1f;
                knobX = dx * scale;
                knobY = dy * scale;
                // A zero-size view would divide by zero, so speed is forced to 0 there.
                speed = radius > 0 ? Math.min(distance / radius, 1f) : 0f;
                // Negating both arguments puts 0 straight up. A touch above the centre (dx 0, dy
                // -r) gives atan2(0, r) = 0, left gives pi/2, below gives pi and right gives
                // -pi/2.
                angle = (float) Math.atan2(-dx, -dy);
                if (callback != null) {
                    callback.onMove(angle, speed);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = State.IDLE;
                // Clears the knob, speed and angle together, so getters read 0 after release and
                // onDraw centres the knob.
                knobX = knobY = speed = angle = 0f;
                if (callback != null) {
                    callback.onEnd();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true while enabled keeps this view receiving the rest of the gesture.
        return true;
    }
}
