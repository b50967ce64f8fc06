/*
 * Value holder for one bound device. All fourteen fields are private, are set once in the
 * constructor, and none has a setter.
 */
package com.qihoo.smarthome.sweeper.net.entity;

import com.google.gson.JsonElement;

/**
 * One bound device (type 3 = sweeper) as the login hands it to SweeperController.syncDevice.
 * support is the capability object that becomes the SweeperSupport row.
 */
public class DeviceInfo {
    private int type;
    private String sn;
    private String title;
    private String hardware;
    private String version;
    private int versionCode;
    private int role;
    private int online;
    private String ownerQid;
    private String ownerImage;
    private String ownerNickName;
    private long bindTime;
    /**
     * Kept as an unparsed Gson tree, so its structure is decided by whoever reads getSupport.
     */
    private JsonElement support;
    private String icon;

    /**
     * Runs of adjacent same-typed parameters mean a swapped argument still compiles: sn through
     * version are four Strings, versionCode through online three ints, and ownerQid through
     * ownerNickName three Strings. Callers must keep this exact order.
     */
    public DeviceInfo(int type, String sn, String title, String hardware, String version, int versionCode,
                      int role, int online, String ownerQid, String ownerImage, String ownerNickName,
                      long bindTime, JsonElement support, String icon) {
        this.type = type;
        this.sn = sn;
        this.title = title;
        this.hardware = hardware;
        this.version = version;
        this.versionCode = versionCode;
        this.role = role;
        this.online = online;
        this.ownerQid = ownerQid;
        this.ownerImage = ownerImage;
        this.ownerNickName = ownerNickName;
        this.bindTime = bindTime;
        this.support = support;
        this.icon = icon;
    }

    public int getRole() { return role; }
    public String getSn() { return sn; }
    public String getTitle() { return title; }
    public String getHardware() { return hardware; }
    public String getVersion() { return version; }
    public int getVersionCode() { return versionCode; }
    public int getOnline() { return online; }
    public String getOwnerQid() { return ownerQid; }
    public String getOwnerImage() { return ownerImage; }
    public String getOwnerNickName() { return ownerNickName; }
    public long getBindTime() { return bindTime; }
    public JsonElement getSupport() { return support; }
    public String getIcon() { return icon; }
}
