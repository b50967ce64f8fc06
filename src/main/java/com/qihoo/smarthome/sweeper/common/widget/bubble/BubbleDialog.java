/*
 * Builds a bubble-style dialog with chained setters and does all placement in show. show puts the
 * content view into the BubbleLayout and sets that layout as the dialog content. It then positions
 * the window from the anchor's screen location and tells the layout where to draw its arrow. The
 * setters only store values (or change window flags), so calling them after show has no effect
 * until show runs again.
 */
package com.qihoo.smarthome.sweeper.common.widget.bubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog drawn as a bubble next to an anchor view (attachTo). The content view goes inside a
 * BubbleLayout; the window is placed below (or above) the anchor when shown.
 */
public class BubbleDialog extends Dialog {

    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private BubbleLayout bubbleLayout;
    private View contentView;
    private View anchor;
    /**
     * Only the first entry is used, and only TOP is treated differently; every other value places
     * the bubble below the anchor.
     */
    private Position[] positions = {Position.BOTTOM};
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Never applied to the window, whose height always wraps. It is only subtracted from the
     * anchor's top when the bubble is shown above it.
     */
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int margin;
    private int lookOffset;
    private int offsetY;

    public BubbleDialog(Context context) {
        super(context);
        // Must run before setContentView, which happens in show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bubbleLayout = new BubbleLayout(context);
    }

    public BubbleDialog setPosition(Position[] positions) {
        this.positions = positions;
        return this;
    }

    /**
     * No window frame and no dimming: only the bubble shows.
     */
    public BubbleDialog setTransparentBackground() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return this;
    }

    public BubbleDialog setBubbleLayout(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
        return this;
    }

    /**
     * throughEvent: touches outside the bubble reach the screen below; cancelOnTouchOutside: such a
     * touch also closes the bubble.
     */
    public BubbleDialog setThroughEvent(boolean throughEvent, boolean cancelOnTouchOutside) {
        Window window = getWindow();
        if (window != null && throughEvent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        return this;
    }

    /**
     * Window width and height (-1 fills the screen, -2 wraps), the window's distance from the
     * screen edges, and the arrow's distance from the anchor's centre.
     */
    public BubbleDialog setLayout(int width, int height, int margin, int lookOffset) {
        this.width = width;
        this.height = height;
        this.margin = margin;
        this.lookOffset = lookOffset;
        return this;
    }

    public BubbleDialog setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public BubbleDialog addContentView(View view) {
        this.contentView = view;
        return this;
    }

    public BubbleDialog attachTo(View anchor) {
        this.anchor = anchor;
        return this;
    }

    @Override
    public void show() {
        // On a repeated show the views already have parents, so adding them again is skipped;
        // adding a parented view would throw.
        if (contentView != null && contentView.getParent() == null) {
            bubbleLayout.addView(contentView);
        }
        if (bubbleLayout.getParent() == null) {
            setContentView(bubbleLayout);
        }
        Position position = positions != null && positions.length > 0 ? positions[0] : Position.BOTTOM;
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Top-start gravity makes params.x and params.y offsets from the screen's top-left,
            // matching getLocationOnScreen.
            params.gravity = Gravity.TOP | Gravity.START;
            params.width = width;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.horizontalMargin = 0;
            int lookX = -1;
            if (anchor != null) {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                // A positive width centres the window on the anchor and keeps it at least margin
                // from the left edge. Width 300, anchor at x 50 with width 100 and margin 20 gives
                // 50 + 50 - 150 = -50, raised to 20. For -1 or -2 the window starts at x 0 and the
                // decor view is padded by margin on both sides instead.
                int boxWidth = width > 0 ? width : screenWidth - 2 * margin;
                params.x = width > 0 ? Math.max(margin, location[0] + anchor.getWidth() / 2 - boxWidth / 2) : 0;
                if (width <= 0) {
                    window.getDecorView().setPadding(margin, 0, margin, 0);
                }
                // Above the anchor, the stored height is the assumed bubble height; below, the
                // window starts at the anchor's bottom edge.
                params.y = position == Position.TOP ? location[1] - height : location[1] + anchor.getHeight();
                params.y += offsetY;
                // Arrow x inside the bubble: anchor centre minus the window's left and minus the
                // side padding, plus lookOffset. In the example above this is 100 - 20 +
                // lookOffset = 80 + lookOffset. Without an anchor it stays -1, which centres the
                // arrow.
                lookX = location[0] + anchor.getWidth() / 2 - params.x - (width <= 0 ? margin : 0) + lookOffset;
            }
            window.setAttributes(params);
            bubbleLayout.setLook(position, lookX);
        }
        // The window attributes are set before showing, so the dialog appears already in place.
        super.show();
    }
}
