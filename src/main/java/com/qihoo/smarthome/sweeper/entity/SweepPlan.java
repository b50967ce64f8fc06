package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;

/** A timer as the editor shows it: repeat days, start hour and minute, on/off, gear, priority. */
public class SweepPlan implements Serializable {
    private RepeatMode repeatMode;
    private int hour;
    private int min;
    private boolean unlock;
    private String workNoisy;
    private int priority;

    public SweepPlan(RepeatMode repeatMode, int hour, int min, boolean unlock, String workNoisy, int priority) {
        this.repeatMode = repeatMode;
        this.hour = hour;
        this.min = min;
        this.unlock = unlock;
        this.workNoisy = workNoisy;
        this.priority = priority;
    }
}
