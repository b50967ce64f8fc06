/*
 * Supplies a time-picker wheel with 24 or 60 items, each one its own index written as two digits.
 */
package com.qihoo.smarthome.sweeper.common.adapter;

import com.contrarywind.a.a_2;

import java.util.Locale;

/** Wheel items of a time picker: kind 0 = hours 00-23, 1 = minutes 00-59. */
public class NumberWheelAdapter implements a_2 {
    private final int count;

    public NumberWheelAdapter(int kind) {
        // Any kind other than 0 gives 60 items.
        count = kind == 0 ? 24 : 60;
    }

    @Override
    public int a() {
        return count;
    }

    @Override
    public Object a(int index) {
        // Locale.US keeps the digits ASCII; for example, index 7 becomes "07".
        return String.format(Locale.US, "%02d", index);
    }
}
