/*
 * Carries the robot's reported use time for each of four consumables, readable only through
 * getters. These values are in seconds, while ConsumableInfo.setUseTime takes hours, so a value
 * copied across must be divided by 3600 first.
 */
package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;

/** Use times of the consumables in seconds (21015/21016). */
public class ConsumableMaterial implements Serializable {
    private long filter;
    private long sideBrush;
    private long mainBrush;
    private long sensors;

    public long getFilter() { return filter; }
    public long getSideBrush() { return sideBrush; }
    public long getMainBrush() { return mainBrush; }
    public long getSensors() { return sensors; }

    @Override
    public String toString() {
        // Lists all four use times for logs.
        return "ConsumableMaterial{filter=" + filter + ", sideBrush=" + sideBrush + ", mainBrush=" + mainBrush
                + ", sensors=" + sensors + "}";
    }
}
