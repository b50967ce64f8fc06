package com.qihoo.smarthome.sweeper.net.entity;

/**
 * The cloud's reply envelope with data: {"errno": 0, "errmsg": "...", "data": {...}}.
 */
public class Head<T> extends ErrorInfo {
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Head{errno=" + getErrno() + ", errmsg='" + getErrmsg() + "', data=" + data + "}";
    }
}
