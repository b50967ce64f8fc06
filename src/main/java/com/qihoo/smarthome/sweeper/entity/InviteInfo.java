package com.qihoo.smarthome.sweeper.entity;

/** One share invitation of a device; status 1 = accepted. */
public class InviteInfo {
    private String nickName;
    private int status;

    public String getNickName() { return nickName; }
    public int getStatus() { return status; }
}
