package com.qihoo.smarthome.sweeper.entity;

/**
 * The signed-in user: profile fields from the host, and the credentials q, t, qid, session id and
 * push key that the login sets.
 */
public class UserInfo {
    public String mAvatorUrl;
    public String mNickname;
    public String mSecPhoneNumber;
    public String mUsername;
    public String q;
    public String qid;
    public String t;
    public String u;
    public String sessionId;
    public String pushKey;

    public String getQ() { return q; }
    public String getT() { return t; }
    public String getQid() { return qid; }
    public String getSessionId() { return sessionId; }

    @Override
    public String toString() {
        return "UserInfo{qid='" + qid + "', nickname='" + mNickname + "'}";
    }
}
