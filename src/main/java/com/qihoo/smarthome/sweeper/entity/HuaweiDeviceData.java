package com.qihoo.smarthome.sweeper.entity;

/** The cloud's device record: devinfo.versionCode is the robot firmware's version code. */
public class HuaweiDeviceData {
    private Devinfo devinfo;

    public Devinfo getDevinfo() { return devinfo; }

    public static class Devinfo {
        private int versionCode;

        public int getVersionCode() { return versionCode; }
    }
}
