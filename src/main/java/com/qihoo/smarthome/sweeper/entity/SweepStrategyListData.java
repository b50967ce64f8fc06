package com.qihoo.smarthome.sweeper.entity;

/** The cloud's stored copy of the robot's strategy list. */
public class SweepStrategyListData {
    private SweepStrategyList sweepStrategyList;

    public SweepStrategyList getSweepStrategyList() { return sweepStrategyList; }
}
