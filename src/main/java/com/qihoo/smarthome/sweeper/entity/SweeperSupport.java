/*
 * Holds one robot's capability flags as ints, keyed by sn, in a bean with a no-argument
 * constructor plus setters and an all-fields constructor, so it can be filled field by field or in
 * one call. Per the class comment 1 means supported, but the code checks no range, so any other
 * value is kept as given. toString prints only sn and four of the flags.
 */
package com.qihoo.smarthome.sweeper.entity;

/**
 * What a robot model supports (1 = yes), from the login's support object; one row per sn in the
 * SWEEPER_SUPPORT table.
 */
public class SweeperSupport {
    /**
     * The serial number that keys the row; each instance describes this one robot.
     */
    private String sn;
    private int arSweep;
    private int maxBanArea30;
    private int maxMode;
    private int mop;
    private int mopBanArea;
    private int multiQuietHours;
    private int remoteControl;
    private int restoreMap;
    private int roomSweep;
    private int saveMap;
    private int setRoomAttrib;
    private int smartArea;
    private int sweepAreaInTimer;
    private int timedSweepMode;
    private int virtualWall;
    private int waterPump;

    /**
     * Leaves sn null and every flag 0, which reads as unsupported until a setter runs.
     */
    public SweeperSupport() {
    }

    /**
     * Arguments follow the field order, sn first and waterPump last; since all sixteen flags are
     * ints, swapping two arguments still compiles and silently stores each value in the wrong
     * flag.
     */
    public SweeperSupport(String sn, int arSweep, int maxBanArea30, int maxMode, int mop,
            int mopBanArea, int multiQuietHours, int remoteControl, int restoreMap, int roomSweep,
            int saveMap, int setRoomAttrib, int smartArea, int sweepAreaInTimer, int timedSweepMode,
            int virtualWall, int waterPump) {
        this.sn = sn;
        this.arSweep = arSweep;
        this.maxBanArea30 = maxBanArea30;
        this.maxMode = maxMode;
        this.mop = mop;
        this.mopBanArea = mopBanArea;
        this.multiQuietHours = multiQuietHours;
        this.remoteControl = remoteControl;
        this.restoreMap = restoreMap;
        this.roomSweep = roomSweep;
        this.saveMap = saveMap;
        this.setRoomAttrib = setRoomAttrib;
        this.smartArea = smartArea;
        this.sweepAreaInTimer = sweepAreaInTimer;
        this.timedSweepMode = timedSweepMode;
        this.virtualWall = virtualWall;
        this.waterPump = waterPump;
    }

    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public int getArSweep() { return arSweep; }
    public void setArSweep(int arSweep) { this.arSweep = arSweep; }
    public int getMaxBanArea30() { return maxBanArea30; }
    public void setMaxBanArea30(int maxBanArea30) { this.maxBanArea30 = maxBanArea30; }
    public int getMaxMode() { return maxMode; }
    public void setMaxMode(int maxMode) { this.maxMode = maxMode; }
    public int getMop() { return mop; }
    public void setMop(int mop) { this.mop = mop; }
    public int getMopBanArea() { return mopBanArea; }
    public void setMopBanArea(int mopBanArea) { this.mopBanArea = mopBanArea; }
    public int getMultiQuietHours() { return multiQuietHours; }
    public void setMultiQuietHours(int multiQuietHours) { this.multiQuietHours = multiQuietHours; }
    public int getRemoteControl() { return remoteControl; }
    public void setRemoteControl(int remoteControl) { this.remoteControl = remoteControl; }
    public int getRestoreMap() { return restoreMap; }
    public void setRestoreMap(int restoreMap) { this.restoreMap = restoreMap; }
    public int getRoomSweep() { return roomSweep; }
    public void setRoomSweep(int roomSweep) { this.roomSweep = roomSweep; }
    public int getSaveMap() { return saveMap; }
    public void setSaveMap(int saveMap) { this.saveMap = saveMap; }
    public int getSetRoomAttrib() { return setRoomAttrib; }
    public void setSetRoomAttrib(int setRoomAttrib) { this.setRoomAttrib = setRoomAttrib; }
    public int getSmartArea() { return smartArea; }
    public void setSmartArea(int smartArea) { this.smartArea = smartArea; }
    public int getSweepAreaInTimer() { return sweepAreaInTimer; }
    public void setSweepAreaInTimer(int sweepAreaInTimer) { this.sweepAreaInTimer = sweepAreaInTimer; }
    public int getTimedSweepMode() { return timedSweepMode; }
    public void setTimedSweepMode(int timedSweepMode) { this.timedSweepMode = timedSweepMode; }
    public int getVirtualWall() { return virtualWall; }
    public void setVirtualWall(int virtualWall) { this.virtualWall = virtualWall; }
    public int getWaterPump() { return waterPump; }
    public void setWaterPump(int waterPump) { this.waterPump = waterPump; }

    /**
     * Prints only sn, mop, roomSweep, smartArea and restoreMap; the other twelve flags never show
     * in logs.
     */
    @Override
    public String toString() {
        return "SweeperSupport{sn='" + sn + "', mop=" + mop + ", roomSweep=" + roomSweep + ", smartArea=" + smartArea
                + ", restoreMap=" + restoreMap + "}";
    }
}
