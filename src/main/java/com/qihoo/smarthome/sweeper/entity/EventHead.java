package com.qihoo.smarthome.sweeper.entity;

import com.google.gson.JsonElement;

/**
 * One sweeper event from the push channel: event 10 = command reply, 4 = robot report,
 * 1001 = online change. createTime is in seconds; data holds a SweeperProtocol.
 */
public class EventHead {
    private int event;
    private String sn;
    private String taskid;
    private long createTime;
    private JsonElement data;

    public int getEvent() { return event; }
    public String getSn() { return sn; }
    public String getTaskid() { return taskid; }
    public long getCreateTime() { return createTime; }
    public JsonElement getData() { return data; }
}
