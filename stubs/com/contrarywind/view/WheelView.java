// Stand-in for the wheel picker library's WheelView, with the members the screens call, handed on to the
// framework's NumberPicker: the adapter's items (with the label after each) become the picker's values.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.contrarywind.a.a_2;
import com.contrarywind.c.c;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends NumberPicker {
    private a_2 adapter;
    private String label = "";
    private boolean cyclic;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        refresh();
    }

    public a_2 getAdapter() {
        return adapter;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        refresh();
    }

    /** Whether the label is drawn once in the centre only (true) or after every item (false); the framework picker
     * has no centre label, so the label always follows every item. */
    public void b(boolean centerLabel) {
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    /** The framework picker always shows three rows. */
    public void setItemsVisible(int count) {
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> listener.onItemSelected(newVal));
    }

    public void setOnStateChangedListener(final c listener) {
        setOnScrollListener((view, scrollState) -> listener.a(scrollState != OnScrollListener.SCROLL_STATE_IDLE));
    }

    private void refresh() {
        int count = adapter == null ? 0 : adapter.a();
        int current = getValue();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(count - 1, 0));
        if (count > 0) {
            String[] values = new String[count];
            for (int i = 0; i < count; i++) {
                values[i] = adapter.a(i) + label;
            }
            setDisplayedValues(values);
        }
        setWrapSelectorWheel(cyclic);
        setValue(Math.min(current, Math.max(count - 1, 0)));
    }
}
