package com.qihoo.smarthome.sweeper.common.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * A rounded box in one colour with a small arrow on the side that faces the anchor (the top
 * edge for a bubble shown below it). The content view sits inside the box.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int lookLength;
    private final int radius;
    private BubbleDialog.Position look = BubbleDialog.Position.BOTTOM;
    private int lookPosition = -1;

    public BubbleLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        lookLength = BubbleUtils.dpToPx(context, 8f);
        radius = BubbleUtils.dpToPx(context, 8f);
        paint.setColor(0xFF000000);
        setPadding(radius, radius + lookLength, radius, radius);
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Where the bubble stands relative to its anchor, and the arrow's x from the left edge
     * (-1 centres it).
     */
    void setLook(BubbleDialog.Position position, int lookPosition) {
        this.look = position;
        this.lookPosition = lookPosition;
        if (position == BubbleDialog.Position.TOP) {
            setPadding(radius, radius, radius, radius + lookLength);
        } else {
            setPadding(radius, radius + lookLength, radius, radius);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        boolean above = look == BubbleDialog.Position.TOP;
        RectF box = new RectF(0, above ? 0 : lookLength, w, above ? h - lookLength : h);
        float x = lookPosition < 0 ? w / 2f : Math.max(radius + lookLength, Math.min(lookPosition, w - radius - lookLength));
        path.reset();
        path.addRoundRect(box, radius, radius, Path.Direction.CW);
        if (above) {
            path.moveTo(x - lookLength, box.bottom);
            path.lineTo(x, h);
            path.lineTo(x + lookLength, box.bottom);
        } else {
            path.moveTo(x - lookLength, box.top);
            path.lineTo(x, 0);
            path.lineTo(x + lookLength, box.top);
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
