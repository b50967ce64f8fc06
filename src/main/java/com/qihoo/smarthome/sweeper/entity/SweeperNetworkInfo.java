/*
 * Holds the robot's Wi-Fi report read-only: with no setters and no constructor arguments, the
 * three fields keep their defaults unless set reflectively, and toString prints all of them for
 * logs.
 */
package com.qihoo.smarthome.sweeper.entity;

/** The robot's Wi-Fi (21019): network name, IP address and signal strength. */
public class SweeperNetworkInfo implements java.io.Serializable {
    private String staId;
    private String staIp;
    private int staSignal;

    public String getStaId() { return staId; }
    public String getStaIp() { return staIp; }
    public int getStaSignal() { return staSignal; }

    @Override
    public String toString() {
        return "SweeperNetworkInfo{staId='" + staId + "', staIp='" + staIp + "', staSignal=" + staSignal + "}";
    }
}
