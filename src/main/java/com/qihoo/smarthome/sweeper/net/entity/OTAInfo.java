package com.qihoo.smarthome.sweeper.net.entity;

/**
 * Firmware update check: result.hasNew 1 = a newer version exists, isForce 3 = prompt the user.
 */
public class OTAInfo {
    private Result result;

    public static class Result {
        private int hasNew;
        private int isForce;
        private int versionCode;

        public int getHasNew() { return hasNew; }
        public int getIsForce() { return isForce; }
        public int getVersionCode() { return versionCode; }
    }
}
