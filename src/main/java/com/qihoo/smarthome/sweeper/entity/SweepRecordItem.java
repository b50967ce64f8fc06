package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;

/** One row of the sweep history: start time in seconds, area in m², clean time in minutes, and the record drawn on the map. */
public class SweepRecordItem implements Serializable {
    private String sweepId;
    private long startTime;
    private int area;
    private int cleanTime;
    private SweepRecordData record;

    public String getSweepId() { return sweepId; }
    public long getStartTime() { return startTime; }
    public int getArea() { return area; }
    public int getCleanTime() { return cleanTime; }
    public SweepRecordData getRecord() { return record; }
}
