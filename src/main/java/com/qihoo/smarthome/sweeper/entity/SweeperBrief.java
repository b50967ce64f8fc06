package com.qihoo.smarthome.sweeper.entity;

/** The host's one-line summary of a device: name and its latest message with time. */
public class SweeperBrief {
    private String sn;
    private String name;
    private String msg;
    private long msg_time;

    public String getSn() { return sn; }
    public void setName(String name) { this.name = name; }
    public void setMsg(String msg) { this.msg = msg; }
    public void setMsg_time(long msg_time) { this.msg_time = msg_time; }
}
