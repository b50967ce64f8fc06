package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;

/** The error part of a robot error event: {"code": 6023}. */
public class ErrorMsg implements java.io.Serializable {
    private int code;

    public int getCode() { return code; }

    @Override
    public String toString() {
        return "ErrorMsg{code=" + code + "}";
    }
}
