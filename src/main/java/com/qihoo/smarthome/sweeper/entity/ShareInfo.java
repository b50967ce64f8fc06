package com.qihoo.smarthome.sweeper.entity;

/** The cloud's ranking text for a swept area. */
public class ShareInfo {
    private String message;

    public String getMessage() { return message; }
}
