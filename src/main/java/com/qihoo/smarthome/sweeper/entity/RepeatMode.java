/*
 * Turns a set of repeat weekdays into display text. It reuses SweepStrategy.getMode, so both
 * classes sort a day list into once, daily, workday, weekend or custom in the same way.
 */
package com.qihoo.smarthome.sweeper.entity;

import android.content.Context;

import com.qihoo.smarthome.sweeper2.R;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The weekdays a timer repeats on, 0 = Sunday; empty = once. */
public class RepeatMode implements Serializable {
    public List<Integer> period;

    public RepeatMode(List<Integer> period) {
        // A null list becomes an empty one, so getDesc reads it as once instead of failing on it.
        this.period = period != null ? period : new ArrayList<>();
    }

    public String getDesc(Context context) {
        SweepStrategy strategy = new SweepStrategy();
        strategy.setPeriod(period);
        // The four fixed modes get a resource string, and any other day set is spelled out as
        // short weekday names.
        switch (strategy.getMode()) {
            case 0:
                return context.getString(R.string.mode_once);
            case 1:
                return context.getString(R.string.mode_daily);
            case 2:
                return context.getString(R.string.mode_workday);
            case 3:
                return context.getString(R.string.mode_weekend);
            default:
                // The sort runs on a copy, so period keeps the order it was given in.
                List<Integer> days = new ArrayList<>(period);
                Collections.sort(days);
                String[] names = new DateFormatSymbols().getShortWeekdays();
                StringBuilder desc = new StringBuilder();
                for (int day : days) {
                    // DateFormatSymbols puts Sunday at index 1, so day 0 maps to 1 and day 6 to 7.
                    // For example, [3, 1] gives "Mon Wed" in an English locale.
                    desc.append(desc.length() > 0 ? " " : "").append(names[day % 7 + 1]);
                }
                return desc.toString();
        }
    }
}
