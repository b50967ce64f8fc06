package com.qihoo.smarthome.sweeper.entity;

import com.qihoo.smarthome.sweeper.map.layer.VirtualWallLayer;

import java.io.Serializable;
import java.util.List;

/**
 * The robot's map (20002). data is the Base64 of width * height cell bytes, row by row.
 * cleanId names the current sweep, cleanId2 the sweep whose map can be saved (empty when none);
 * posArray is the track of a stored sweep as [x, y] pairs; forbid holds the forbid areas and walls as 21007 sends them,
 * areas the sweep areas that the robot holds as 21003 sends them.
 */
public class MapInfo implements Serializable {
    private String cleanId;
    private String cleanId2;
    private long mapId;
    private long pathId;
    private int width;
    private int height;
    private String data;
    private boolean autoOrder;
    private SweepAreaList smartArea;
    private SweepArea smartForbidArea;
    private List<float[]> posArray;
    private List<VirtualWallLayer.ForbidArea> forbid;
    private List<SweepArea> areas;

    public String getCleanId() { return cleanId; }
    public void setCleanId(String cleanId) { this.cleanId = cleanId; }
    public String getCleanId2() { return cleanId2; }
    public long getMapId() { return mapId; }
    public long getPathId() { return pathId; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getData() { return data; }
    public boolean isAutoOrder() { return autoOrder; }
    public SweepAreaList getSmartArea() { return smartArea; }
    public SweepArea getSmartForbidArea() { return smartForbidArea; }
    public List<float[]> getPosArray() { return posArray; }
    public List<VirtualWallLayer.ForbidArea> getForbid() { return forbid; }
    public List<SweepArea> getAreas() { return areas; }

    @Override
    public String toString() {
        return "MapInfo{cleanId='" + cleanId + "', mapId=" + mapId + ", pathId=" + pathId + ", width=" + width
                + ", height=" + height + "}";
    }
}
