/*
 * Carries one robot message as a plain bean, built either empty and filled through setters or all
 * at once through the full constructor. toString leaves out type and time, so log lines show only
 * id, code, sn and msg.
 */
package com.qihoo.smarthome.sweeper.entity;

/** One robot message of the message box (SWEEPER_MESSAGE table). time is in milliseconds. */
public class SweeperMessage {
    /**
     * Boxed, unlike the other numeric fields, so it may be null; both the constructor and setId
     * accept null.
     */
    private Long id;
    private int type;
    private long time;
    private int code;
    private String sn;
    private String msg;

    public SweeperMessage() {
    }

    public SweeperMessage(Long id, int type, long time, int code, String sn, String msg) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.code = code;
        this.sn = sn;
        this.msg = msg;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }

    @Override
    public String toString() {
        return "SweeperMessage{id=" + id + ", code=" + code + ", sn='" + sn + "', msg='" + msg + "'}";
    }
}
