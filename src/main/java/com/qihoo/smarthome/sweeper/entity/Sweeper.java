/*
 * Plain mutable record of one bound robot. It is built either empty and filled through setters, or
 * all at once through the 39-argument constructor, whose parameters follow the field order. sn is
 * the table key. Setters accept any value, and the only logic is the bit test in
 * hasDoNotDisturbTask and the short toString for logs.
 */
package com.qihoo.smarthome.sweeper.entity;

/**
 * One bound robot as stored in the SWEEPER table (key sn): its identity from the login, and the
 * state of its last status report. area is in m², time in seconds; timerStatus bit 1 means a
 * do-not-disturb task is set.
 */
public class Sweeper {
    /**
     * Rows are told apart by this value alone, yet the class accepts null and any duplicate.
     */
    private String sn;
    private String title;
    /**
     * role, online and the status fields below are raw ints. The class defines no constants or
     * checks for them, so their meaning lives only in the code that reads them.
     */
    private int role;
    private int online;
    private String ownerQid;
    private String ownerImage;
    private String ownerNickName;
    private String model;
    private String icon;
    private String firmwareVersion;
    /**
     * The class never parses firmwareVersion, so any ordering of firmware versions has to use this
     * int.
     */
    private int firmwareVersionCode;
    private int state;
    private int subState;
    /**
     * Stored separately from subState. No method here copies subState into it, so whatever applies
     * a new report must do that copy itself.
     */
    private int lastSubState;
    private int sweepMode;
    /**
     * A raw int from the report, with no range enforced.
     */
    private int batteryUse;
    /**
     * area and time hold the last report in m² and seconds. allArea and allTime are stored the
     * same way, as ints.
     */
    private int area;
    private int time;
    private int allArea;
    private int allTime;
    private int vol;
    private int led;
    private int autoBoost;
    private int water;
    private int soft;
    private int reliable;
    private int mopStatus;
    /**
     * Treated as a bit set. Only the bit with value 2 is read here, by hasDoNotDisturbTask.
     */
    private int timerStatus;
    /**
     * An int here, unlike the boolean of the same name in SweepShareInfo.
     */
    private int showSmartArea;
    private int pointCleanCount;
    private int pointCleanStyle;
    private int shipPowerSwitch;
    private int firmwareUpdating;
    /**
     * createTime and bindTime are longs, while every other number here is an int.
     */
    private long createTime;
    private long bindTime;
    /**
     * Whole numbers, so any fractional coordinate is cut off when it is stored.
     */
    private int posX;
    private int posY;
    private int msgSwitch;
    /**
     * A plain int error code, not an ErrorMsg object.
     */
    private int error;

    /**
     * Leaves every string null and every number 0 until setters fill them.
     */
    public Sweeper() {
    }

    /**
     * Takes all 39 fields in declaration order. Most of them are ints, so swapping two neighbours
     * still compiles and silently stores the wrong values.
     */
    public Sweeper(String sn, String title, int role, int online, String ownerQid,
            String ownerImage, String ownerNickName, String model, String icon,
            String firmwareVersion, int firmwareVersionCode, int state, int subState,
            int lastSubState, int sweepMode, int batteryUse, int area, int time, int allArea,
            int allTime, int vol, int led, int autoBoost, int water, int soft, int reliable,
            int mopStatus, int timerStatus, int showSmartArea, int pointCleanCount,
            int pointCleanStyle, int shipPowerSwitch, int firmwareUpdating, long createTime,
            long bindTime, int posX, int posY, int msgSwitch, int error) {
        // Assigns each argument unchanged, with no null or range check.
        this.sn = sn;
        this.title = title;
        this.role = role;
        this.online = online;
        this.ownerQid = ownerQid;
        this.ownerImage = ownerImage;
        this.ownerNickName = ownerNickName;
        this.model = model;
        this.icon = icon;
        this.firmwareVersion = firmwareVersion;
        this.firmwareVersionCode = firmwareVersionCode;
        this.state = state;
        this.subState = subState;
        this.lastSubState = lastSubState;
        this.sweepMode = sweepMode;
        this.batteryUse = batteryUse;
        this.area = area;
        this.time = time;
        this.allArea = allArea;
        this.allTime = allTime;
        this.vol = vol;
        this.led = led;
        this.autoBoost = autoBoost;
        this.water = water;
        this.soft = soft;
        this.reliable = reliable;
        this.mopStatus = mopStatus;
        this.timerStatus = timerStatus;
        this.showSmartArea = showSmartArea;
        this.pointCleanCount = pointCleanCount;
        this.pointCleanStyle = pointCleanStyle;
        this.shipPowerSwitch = shipPowerSwitch;
        this.firmwareUpdating = firmwareUpdating;
        this.createTime = createTime;
        this.bindTime = bindTime;
        this.posX = posX;
        this.posY = posY;
        this.msgSwitch = msgSwitch;
        this.error = error;
    }

    /**
     * Getters and setters do no validation or conversion, so any value is accepted, including a
     * null sn.
     */
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public int getOnline() { return online; }
    public void setOnline(int online) { this.online = online; }
    public String getOwnerQid() { return ownerQid; }
    public void setOwnerQid(String ownerQid) { this.ownerQid = ownerQid; }
    public String getOwnerImage() { return ownerImage; }
    public void setOwnerImage(String ownerImage) { this.ownerImage = ownerImage; }
    public String getOwnerNickName() { return ownerNickName; }
    public void setOwnerNickName(String ownerNickName) { this.ownerNickName = ownerNickName; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }
    public int getFirmwareVersionCode() { return firmwareVersionCode; }
    public void setFirmwareVersionCode(int firmwareVersionCode) { this.firmwareVersionCode = firmwareVersionCode; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getSubState() { return subState; }
    public void setSubState(int subState) { this.subState = subState; }
    public int getLastSubState() { return lastSubState; }
    public void setLastSubState(int lastSubState) { this.lastSubState = lastSubState; }
    public int getSweepMode() { return sweepMode; }
    public void setSweepMode(int sweepMode) { this.sweepMode = sweepMode; }
    public int getBatteryUse() { return batteryUse; }
    public void setBatteryUse(int batteryUse) { this.batteryUse = batteryUse; }
    public int getArea() { return area; }
    public void setArea(int area) { this.area = area; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public int getAllArea() { return allArea; }
    public void setAllArea(int allArea) { this.allArea = allArea; }
    public int getAllTime() { return allTime; }
    public void setAllTime(int allTime) { this.allTime = allTime; }
    public int getVol() { return vol; }
    public void setVol(int vol) { this.vol = vol; }
    public int getLed() { return led; }
    public void setLed(int led) { this.led = led; }
    public int getAutoBoost() { return autoBoost; }
    public void setAutoBoost(int autoBoost) { this.autoBoost = autoBoost; }
    public int getWater() { return water; }
    public void setWater(int water) { this.water = water; }
    public int getSoft() { return soft; }
    public void setSoft(int soft) { this.soft = soft; }
    public int getReliable() { return reliable; }
    public void setReliable(int reliable) { this.reliable = reliable; }
    public int getMopStatus() { return mopStatus; }
    public void setMopStatus(int mopStatus) { this.mopStatus = mopStatus; }
    public int getTimerStatus() { return timerStatus; }
    public void setTimerStatus(int timerStatus) { this.timerStatus = timerStatus; }
    public int getShowSmartArea() { return showSmartArea; }
    public void setShowSmartArea(int showSmartArea) { this.showSmartArea = showSmartArea; }
    public int getPointCleanCount() { return pointCleanCount; }
    public void setPointCleanCount(int pointCleanCount) { this.pointCleanCount = pointCleanCount; }
    public int getPointCleanStyle() { return pointCleanStyle; }
    public void setPointCleanStyle(int pointCleanStyle) { this.pointCleanStyle = pointCleanStyle; }
    public int getShipPowerSwitch() { return shipPowerSwitch; }
    public void setShipPowerSwitch(int shipPowerSwitch) { this.shipPowerSwitch = shipPowerSwitch; }
    public int getFirmwareUpdating() { return firmwareUpdating; }
    public void setFirmwareUpdating(int firmwareUpdating) { this.firmwareUpdating = firmwareUpdating; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getBindTime() { return bindTime; }
    public void setBindTime(long bindTime) { this.bindTime = bindTime; }
    public int getPosX() { return posX; }
    public void setPosX(int posX) { this.posX = posX; }
    public int getPosY() { return posY; }
    public void setPosY(int posY) { this.posY = posY; }
    public int getMsgSwitch() { return msgSwitch; }
    public void setMsgSwitch(int msgSwitch) { this.msgSwitch = msgSwitch; }
    public int getError() { return error; }
    public void setError(int error) { this.error = error; }

    /**
     * Tests only the bit with value 2. For example, timerStatus 2 or 3 gives true and 1 or 0 gives
     * false, and no other bit affects the result.
     */
    public boolean hasDoNotDisturbTask() {
        return (timerStatus & 2) != 0;
    }

    @Override
    public String toString() {
        // Prints only identity and live status, leaving out owner details, firmware, totals and
        // position.
        return "Sweeper{sn='" + sn + "', title='" + title + "', model='" + model + "', online=" + online
                + ", state=" + state + ", subState=" + subState + ", batteryUse=" + batteryUse + "}";
    }
}
