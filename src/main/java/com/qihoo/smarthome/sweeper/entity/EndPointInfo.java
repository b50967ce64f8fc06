package com.qihoo.smarthome.sweeper.entity;

/** The robot's LAN address for remote control (21026). */
public class EndPointInfo {
    private String ip;
    private int port;

    public String getIp() { return ip; }
    public int getPort() { return port; }
}
