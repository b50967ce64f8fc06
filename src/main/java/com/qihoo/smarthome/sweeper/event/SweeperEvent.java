package com.qihoo.smarthome.sweeper.event;

/** Something changed about the stored sweepers or their messages. */
public class SweeperEvent {
}
