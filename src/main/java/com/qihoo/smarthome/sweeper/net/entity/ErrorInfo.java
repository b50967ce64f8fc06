package com.qihoo.smarthome.sweeper.net.entity;

/**
 * The cloud's reply envelope without data: {"errno": 0, "errmsg": "..."}. errno 0 means success.
 */
public class ErrorInfo {
    private int errno;
    private String errmsg;

    public ErrorInfo() {
    }

    public ErrorInfo(int errno, String errmsg) {
        this.errno = errno;
        this.errmsg = errmsg;
    }

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /** The error code request-error listeners switch on; the same value as errno. */
    public int getErrorCode() {
        return errno;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errno=" + errno + ", errmsg='" + errmsg + "'}";
    }
}
