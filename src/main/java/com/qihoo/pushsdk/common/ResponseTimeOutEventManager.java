package com.qihoo.pushsdk.common;

import com.qihoo.pushsdk.message.Message;

/**
 * Holds the time-out events of the requests that wait for an answer; the connection checks them on
 * its loop.
 */
public interface ResponseTimeOutEventManager {

    void addResponseTimeOutEvent(ResponseTimeOutEvent responseTimeOutEvent);

    void removeResponseTimeOutEvent(String eventId);

    /** Removes the events of the request that this response answers. */
    void removeResponseTimeOutEvent(Message response);

    void removeAllTimeOutEvent();
}
