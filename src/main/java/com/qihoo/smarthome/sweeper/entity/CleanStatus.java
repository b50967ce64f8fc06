/*
 * Carries one status report as plain values exposed only through getters, so nothing in this class
 * changes a report once it is built. Most fields are single ints. pos and errorState are arrays
 * returned by reference, and toString prints only a few of the fields.
 */
package com.qihoo.smarthome.sweeper.entity;

/** The robot's status report (20001). pos is [x, y]; errorState lists error codes, newest last. */
public class CleanStatus {
    private int status;
    private int subState;
    private int lastSubState;
    private int sweepMode;
    private int elec;
    private int cleanArea;
    private int cleanTime;
    private int allArea;
    private int allTime;
    private int vol;
    private int led;
    private int autoBoost;
    private int water;
    private int soft;
    private int reliable;
    private int mopStatus;
    private int timerStatus;
    private int showSmartArea;
    private int pointCleanCount;
    private int pointCleanStyle;
    private int shipPowerSwitch;
    private int firmwareUpdating;
    /**
     * The getter hands back this array itself, so writing to it changes the report; an array that
     * was never set stays null.
     */
    private int[] pos;
    private int[] errorState;

    public int getStatus() { return status; }
    public int getSubState() { return subState; }
    public int getLastSubState() { return lastSubState; }
    public int getSweepMode() { return sweepMode; }
    public int getElec() { return elec; }
    public int getCleanArea() { return cleanArea; }
    public int getCleanTime() { return cleanTime; }
    public int getAllArea() { return allArea; }
    public int getAllTime() { return allTime; }
    public int getVol() { return vol; }
    public int getLed() { return led; }
    public int getAutoBoost() { return autoBoost; }
    public int getWater() { return water; }
    public int getSoft() { return soft; }
    public int getReliable() { return reliable; }
    public int getMopStatus() { return mopStatus; }
    public int getTimerStatus() { return timerStatus; }
    public int getShowSmartArea() { return showSmartArea; }
    public int getPointCleanCount() { return pointCleanCount; }
    public int getPointCleanStyle() { return pointCleanStyle; }
    public int getShipPowerSwitch() { return shipPowerSwitch; }
    public int getFirmwareUpdating() { return firmwareUpdating; }
    public int[] getPos() { return pos; }
    public int[] getErrorState() { return errorState; }

    /**
     * Leaves out the arrays and most modes and switches, so a printed report shows only status,
     * subState, elec, cleanArea and cleanTime.
     */
    @Override
    public String toString() {
        return "CleanStatus{status=" + status + ", subState=" + subState + ", elec=" + elec
                + ", cleanArea=" + cleanArea + ", cleanTime=" + cleanTime + "}";
    }
}
