/*
 * Holds a robot error event as read from JSON; only the nested msg object is kept, and toString
 * prints it for logs.
 */
package com.qihoo.smarthome.sweeper.entity;

import java.io.Serializable;

/** A robot error event: {"msg": {"code": ...}}. */
public class SweeperErrorEvent implements java.io.Serializable {
    private ErrorMsg msg;

    public ErrorMsg getMsg() { return msg; }

    @Override
    public String toString() {
        return "SweeperErrorEvent{msg=" + msg + "}";
    }
}
