package com.qihoo.smarthome.sweeper.common.widget.bubble;

import android.content.Context;

/**
 * Unit helpers for the bubble widgets.
 */
public class BubbleUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
