package com.qihoo.smarthome.sweeper.event;

/** A robot message was stored. */
public class MessageChangedEvent extends SweeperEvent {
}
