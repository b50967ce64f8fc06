package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;

/**
 * One consumable (filter, sideBrush, mainBrush, sensors) from the config file. useTime (reported by the robot) and
 * lifeTime (from the config) are in hours.
 */
public class ConsumableInfo implements Serializable {
    public String name;
    public String icon;
    public String desc;
    private String type;
    private String purchaseUrl;
    private float useTime;
    private float lifeTime;

    public String getType() { return type; }
    public String getPurchaseUrl() { return purchaseUrl; }
    public float getUseTime() { return useTime; }
    public void setUseTime(float useTime) { this.useTime = useTime; }
    public int getRestPercentage() { return lifeTime <= 0 ? 100 : Math.max(0, Math.round(100 - useTime * 100 / lifeTime)); }
}
