package com.qihoo.smarthome.sweeper.entity;

/** Charging pile position on the map (reply 21008). */
public class ChargingPile {
    private int x;
    private int y;

    public int getX() { return x; }
    public int getY() { return y; }

    @Override
    public String toString() {
        return "ChargingPile{x=" + x + ", y=" + y + "}";
    }
}
