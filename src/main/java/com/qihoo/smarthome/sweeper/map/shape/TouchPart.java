package com.qihoo.smarthome.sweeper.map.shape;

/** The part of a shape a touch went down on. */
public enum TouchPart {
    None, Point, Segment, Body
}
