package com.qihoo.smarthome.sweeper.entity;

import com.google.gson.JsonElement;

/**
 * The login reply's data: the cloud's own sn for the device, the user's credentials (q, t, qid,
 * session id sid, push key), the hardware model and the capability object support.
 */
public class LoginResponseBody {
    private String sn;
    private String q;
    private String t;
    private String qid;
    private String sid;
    private String pushKey;
    private String hardware;
    private JsonElement support;

    public String getSn() { return sn; }
    public String getQ() { return q; }
    public String getT() { return t; }
    public String getQid() { return qid; }
    public String getSid() { return sid; }
    public String getPushKey() { return pushKey; }
    public String getHardware() { return hardware; }
    public JsonElement getSupport() { return support; }

    @Override
    public String toString() {
        return "LoginResponseBody{sn='" + sn + "', qid='" + qid + "', hardware='" + hardware + "'}";
    }
}
