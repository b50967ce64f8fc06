/*
 * Models one entry of the robot's strategy list and turns it into display text. getMode sorts a
 * copy of period and compares it with three fixed day lists, and setMode writes copies of those
 * lists back. RepeatMode.getDesc calls getMode again, so getName and the timer-editor text agree.
 * The describe methods fetch string resources through a Context and fall back to a default text
 * when a value is unknown.
 */
package com.qihoo.smarthome.sweeper.entity;

import android.content.Context;

import com.qihoo.smarthome.sweeper2.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One timer (active) or quiet-hours entry (not active) of the robot's strategy list (21001/21002).
 * startTime/endTime are seconds of the day, or for a one-time timer (empty period) the epoch
 * second. period lists weekdays, 0 = Sunday. workNoisy is quiet|auto|strong|max; cleanMode is the
 * sweep method (1 = mop); sweepType 0 = whole home, 1 = rooms, 2 = areas of map mapId.
 */
public class SweepStrategy implements Serializable {
    /**
     * Kept in ascending order, because getMode compares a sorted copy with equals. Arrays.asList
     * gives a fixed-size list, so setMode copies it before storing it.
     */
    private static final List<Integer> DAILY = Arrays.asList(0, 1, 2, 3, 4, 5, 6);
    private static final List<Integer> WORKDAY = Arrays.asList(1, 2, 3, 4, 5);
    private static final List<Integer> WEEKEND = Arrays.asList(0, 6);

    /**
     * Holds either seconds of the day or an epoch second for a one-time timer, and getTimeString
     * tells them apart.
     */
    private long startTime;
    private long endTime;
    private List<Integer> period;
    private boolean unlock;
    private boolean active;
    private String workNoisy;
    private int cleanMode;
    private int priority;
    /**
     * Only 1 and 2 have their own checks, so any other value reads as whole home in
     * getSweepAreaDesc.
     */
    private int sweepType;
    private long mapId;
    /** The rooms (sweepType 1) or areas (sweepType 2) to clean, chosen on map mapId. */
    private List<Integer> roomIds;
    private List<SweepArea> areas;

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public List<Integer> getPeriod() { return period; }
    /**
     * Stores the caller's list itself, so later changes to that list show up in getMode.
     */
    public void setPeriod(List<Integer> period) { this.period = period; }
    public boolean isUnlock() { return unlock; }
    public void setUnlock(boolean unlock) { this.unlock = unlock; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public String getWorkNoisy() { return workNoisy; }
    public void setWorkNoisy(String workNoisy) { this.workNoisy = workNoisy; }
    public int getCleanMode() { return cleanMode; }
    public void setCleanMode(int cleanMode) { this.cleanMode = cleanMode; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public long getMapId() { return mapId; }
    public void setMapId(long mapId) { this.mapId = mapId; }
    public void setSweepType(int sweepType) { this.sweepType = sweepType; }
    public void setRoomIds(List<Integer> roomIds) { this.roomIds = roomIds; }
    public void setAreas(List<SweepArea> areas) { this.areas = areas; }
    public boolean isRoomSweep() { return sweepType == 1; }
    public boolean isAreaSweep() { return sweepType == 2; }

    /** 0 = once, 1 = daily, 2 = workdays, 3 = weekend, 4 = custom days. */
    public int getMode() {
        // Null and empty both mean a one-time timer.
        if (period == null || period.isEmpty()) {
            return 0;
        }
        // Sorts a copy so the stored order is left alone. For example, [5, 1, 3, 2, 4] sorts to
        // [1, 2, 3, 4, 5] and matches WORKDAY.
        List<Integer> days = new ArrayList<>(period);
        java.util.Collections.sort(days);
        // Duplicate or out-of-range days match none of the three lists. For example, [0, 0, 6] and
        // [1, 3] both fall through to 4.
        if (days.equals(DAILY)) {
            return 1;
        } else if (days.equals(WORKDAY)) {
            return 2;
        } else if (days.equals(WEEKEND)) {
            return 3;
        }
        return 4;
    }

    /** Sets the period of a fixed mode; for mode 4 the caller sets the days. */
    public void setMode(int mode) {
        // Any mode outside 0 to 3, including 4, leaves period unchanged.
        if (mode == 0) {
            period = new ArrayList<>();
        } else if (mode == 1) {
            period = new ArrayList<>(DAILY);
        } else if (mode == 2) {
            period = new ArrayList<>(WORKDAY);
        } else if (mode == 3) {
            period = new ArrayList<>(WEEKEND);
        }
    }

    /** How the timer repeats, e.g. "Workdays". */
    public String getName(Context context) {
        // A null period becomes empty inside RepeatMode and reads as once.
        return new RepeatMode(period).getDesc(context);
    }

    public String getDesc(Context context) {
        // Returns exactly the same text as getName.
        return getName(context);
    }

    public String getWorkNoisyDesc(Context context) {
        // Null, "auto" and any unrecognised gear all fall through to the auto text. The match is
        // case-sensitive.
        if ("quiet".equals(workNoisy)) {
            return context.getString(R.string.mode_quiet);
        } else if ("strong".equals(workNoisy)) {
            return context.getString(R.string.mode_strong);
        } else if ("max".equals(workNoisy)) {
            return context.getString(R.string.mode_max);
        }
        return context.getString(R.string.mode_auto);
    }

    /** The sweep method; H8 numbers them drag, mop, sweep, other models sweep, mop. */
    public String getCleanModeDesc(Context context, String model) {
        // A mode of 1 means mop on every model. On H8 a mode of 0 means drag, and every other case
        // reads as sweeping. The model comparison is case-sensitive and accepts null.
        if (cleanMode == 1) {
            return context.getString(R.string.mop);
        }
        if ("H8".equals(model) && cleanMode == 0) {
            return context.getString(R.string.sweep_drag);
        }
        return context.getString(R.string.sweep_the_floor);
    }

    public String getSweepAreaDesc(Context context) {
        if (isRoomSweep()) {
            return context.getString(R.string.strategy_sweep_rooms);
        } else if (isAreaSweep()) {
            return context.getString(R.string.strategy_sweep_areas);
        }
        return context.getString(R.string.strategy_sweep_all);
    }

    public String getPriorityDesc(Context context) {
        // priority fills a format argument in the resource string.
        return context.getString(R.string.strategy_priority, priority);
    }

    /** The start time as HH:mm in local time. */
    public String getTimeString(Context context) {
        // By default startTime is taken as seconds of the day.
        long seconds = startTime;
        // A one-time value above 86400, the number of seconds in one day, is read as an epoch
        // second and converted to the local hour and minute. A one-time value of 86400 or less
        // stays as seconds of the day.
        if (getMode() == 0 && startTime > 86400) {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTimeInMillis(startTime * 1000L);
            // Calendar seconds are dropped, so 08:30:59 shows as 08:30.
            seconds = cal.get(java.util.Calendar.HOUR_OF_DAY) * 3600L + cal.get(java.util.Calendar.MINUTE) * 60L;
        }
        // Derives the hour and minute by integer division. For example, 30600 gives 30600 / 3600 =
        // 8 and 510 % 60 = 30, so the result is 08:30. The % 24 wraps a value of one day or more.
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60);
    }

    @Override
    public String toString() {
        // Leaves out cleanMode, priority, sweepType, mapId and the room and area lists.
        return "SweepStrategy{startTime=" + startTime + ", endTime=" + endTime + ", period=" + period + ", unlock="
                + unlock + ", active=" + active + ", workNoisy='" + workNoisy + "'}";
    }
}
