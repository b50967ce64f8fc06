/*
 * A NumberPicker subclass that only provides the code and XML-inflation constructors and adds no
 * behaviour.
 */
package com.qihoo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/** The app's wheel number picker. */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
