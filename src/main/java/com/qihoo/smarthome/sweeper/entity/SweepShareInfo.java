/*
 * Bundles, through plain getters and setters, the values a shared sweep picture needs. No field
 * depends on another, and each starts as null, 0 or false until it is set.
 */
package com.qihoo.smarthome.sweeper.entity;

import android.graphics.PointF;

import java.util.List;

/** What a shared sweep picture shows: map, track, robot position, area (m²) and time (min). */
public class SweepShareInfo {
    private String sn;
    /**
     * Whole numbers only, so the caller must round a fractional area or time before setting it.
     */
    private int sweepArea;
    private int cleanTime;
    private MapInfo mapInfo;
    private List<float[]> path;
    /**
     * Stays null until it is set, because no default position is filled in.
     */
    private PointF sweeperPos;
    /**
     * A boolean here, while Sweeper keeps showSmartArea as an int, so copying between the two
     * needs a conversion.
     */
    private boolean showSmartArea;

    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public int getSweepArea() { return sweepArea; }
    public void setSweepArea(int sweepArea) { this.sweepArea = sweepArea; }
    public int getCleanTime() { return cleanTime; }
    public void setCleanTime(int cleanTime) { this.cleanTime = cleanTime; }
    public MapInfo getMapInfo() { return mapInfo; }
    public void setMapInfo(MapInfo mapInfo) { this.mapInfo = mapInfo; }
    public List<float[]> getPath() { return path; }
    public void setPath(List<float[]> path) { this.path = path; }
    public PointF getSweeperPos() { return sweeperPos; }
    public void setSweeperPos(PointF sweeperPos) { this.sweeperPos = sweeperPos; }
    public boolean isShowSmartArea() { return showSmartArea; }
    public void setShowSmartArea(boolean showSmartArea) { this.showSmartArea = showSmartArea; }
}
