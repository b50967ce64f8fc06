package com.qihoo.smarthome.sweeper.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A chunk of the sweep track (21011): pointCounts points from index startPos of a track of
 * totalPoints points, posArray holding [x, y] pairs. pathID names the track.
 */
public class PathInfo {
    private long pathID;
    private long startPos;
    private long pointCounts;
    private long totalPoints;
    private List<float[]> posArray;

    public long getPathID() { return pathID; }
    public long getStartPos() { return startPos; }
    public long getPointCounts() { return pointCounts; }
    public long getTotalPoints() { return totalPoints; }
    public List<float[]> getPosArray() { return posArray; }
    public void setPosArray(List<float[]> posArray) { this.posArray = posArray; }

    /**
     * Adds the next chunk of the same track when it starts where this one ends; returns whether
     * anything was added.
     */
    public boolean append(PathInfo next) {
        if (next == null || next.posArray == null || next.posArray.isEmpty()
                || next.startPos != startPos + pointCounts) {
            return false;
        }
        List<float[]> points = posArray == null ? new ArrayList<>() : new ArrayList<>(posArray);
        points.addAll(next.posArray);
        posArray = points;
        pointCounts += next.pointCounts;
        totalPoints = next.totalPoints;
        return true;
    }

    @Override
    public String toString() {
        return "PathInfo{pathID=" + pathID + ", startPos=" + startPos + ", pointCounts=" + pointCounts
                + ", totalPoints=" + totalPoints + "}";
    }
}
