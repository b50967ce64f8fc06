package com.qihoo.smarthome.sweeper.event;

/** A sweeper was renamed or removed. */
public class SweeperChangedEvent extends SweeperEvent {
}
