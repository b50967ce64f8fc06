package com.qihoo.smarthome.sweeper.entity;

/** The map and track of a finished sweep, as stored with a backed-up map. */
public class SweepRecordData extends MapInfo {
}
