/*
 * Carries a strategy list sent to or read from the robot and splits it by the active flag. Both
 * constructors stamp the device's current UTC offset, and setTimeZone can replace it. getTimerList
 * and getQuietHoursList each build a new list from value on every call, so changes to a returned
 * list do not reach value.
 */
package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The robot's timers and quiet hours (21001/21002). timeZone is the UTC offset in hours the times
 * are in; quietHoursOnly = the list holds only quiet hours, the timers stay as they are.
 */
public class SweepStrategyList implements Serializable {
    private List<SweepStrategy> value;
    private int timeZone;
    private boolean quietHoursOnly;

    public SweepStrategyList(List<SweepStrategy> value) {
        // quietHoursOnly defaults to false.
        this(value, false);
    }

    public SweepStrategyList(List<SweepStrategy> value, boolean quietHoursOnly) {
        this.value = value;
        this.quietHoursOnly = quietHoursOnly;
        // getOffset returns milliseconds and includes daylight saving at the moment of the call.
        // Integer division truncates toward zero, so a +5:30 zone (19800000 ms) gives 5 and a
        // -3:30 zone gives -3.
        this.timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    public List<SweepStrategy> getValue() { return value; }
    public int getTimeZone() { return timeZone; }
    public void setTimeZone(int timeZone) { this.timeZone = timeZone; }

    public ArrayList<SweepStrategy> getTimerList() {
        return filter(true);
    }

    public ArrayList<SweepStrategy> getQuietHoursList() {
        return filter(false);
    }

    private ArrayList<SweepStrategy> filter(boolean active) {
        ArrayList<SweepStrategy> list = new ArrayList<>();
        // A null value gives an empty list, never null.
        if (value != null) {
            for (SweepStrategy strategy : value) {
                // Active entries are timers and inactive ones are quiet hours, so every entry
                // lands in exactly one of the two lists.
                if (strategy.isActive() == active) {
                    list.add(strategy);
                }
            }
        }
        return list;
    }

    @Override
    public String toString() {
        // Leaves out quietHoursOnly.
        return "SweepStrategyList{value=" + value + ", timeZone=" + timeZone + "}";
    }
}
