package com.qihoo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text button with an optional icon above the text. */
public class TextButton extends TextView {

    public TextButton(Context context) {
        super(context);
    }

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconTop(int drawableRes) {
        setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }
}
