package com.qihoo.pushsdk.common;

/**
 * Told when a queued send fails on the sending thread.
 */
public interface ExceptionEvent {

    void onException(Exception e);
}
