package com.qihoo.pushsdk.term;

/**
 * One client bound on the push link: its appId (product) and registerId (user). termState is 1
 * while bound, 0 otherwise.
 */
public class PushTerm {

    private String appId;
    private String registerId;
    private int termState;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public int getTermState() {
        return termState;
    }

    public void setTermState(int termState) {
        this.termState = termState;
    }
}
