package com.qihoo.smarthome.sweeper.map.layer;

import android.graphics.PointF;

/**
 * Where the charging pile is on the map, once the device told.
 */
public class ChargingPileInfo {

    private PointF position;

    public boolean exists() {
        return position != null;
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }
}
