package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;

/**
 * One consumable (filter, sideBrush, mainBrush, sensors) from the config file. useTime is in hours.
 */
public class ConsumableInfo implements Serializable {
    public String name;
    public String icon;
    public String desc;
    private String type;
    private String purchaseUrl;
    private float useTime;
    private int restPercentage;

    public String getType() { return type; }
    public String getPurchaseUrl() { return purchaseUrl; }
    public float getUseTime() { return useTime; }
    public void setUseTime(float useTime) { this.useTime = useTime; }
    public int getRestPercentage() { return restPercentage; }
}
