package com.qihoo.smarthome.sweeper.entity;

/** Texts and QR link shown on a shared sweep picture. */
public class ShareNotice {
    private String title;
    private String notice;
    private String weiboContent;
    private String qrUrl;

    public String getTitle() { return title; }
    public String getNotice() { return notice; }
    public String getWeiboContent() { return weiboContent; }
    public String getQrUrl() { return qrUrl; }
}
