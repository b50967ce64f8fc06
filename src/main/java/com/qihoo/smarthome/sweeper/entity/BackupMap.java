package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;

/** Where a backed-up map file can be downloaded, with its MD5. */
public class BackupMap implements Serializable {
    private String downUrl;
    private String md5;

    public String getDownUrl() { return downUrl; }
    public String getMd5() { return md5; }
}
