package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The rooms of a map, the ids chosen for the next sweep, and whether the robot orders them. */
public class SweepAreaList implements Serializable {
    private List<SweepArea> value;
    private List<Integer> activeIds;
    private boolean autoOrder;

    public List<SweepArea> getValue() { return value; }

    public List<Integer> getActiveIds() {
        if (activeIds == null) {
            activeIds = new ArrayList<>();
        }
        return activeIds;
    }

    public boolean isAutoOrder() { return autoOrder; }
    public void setAutoOrder(boolean autoOrder) { this.autoOrder = autoOrder; }
}
