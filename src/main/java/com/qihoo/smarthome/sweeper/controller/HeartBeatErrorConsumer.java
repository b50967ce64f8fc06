package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Consumer;

/**
 * Holds no state, so one shared instance serves every subscriber; each Throwable goes to
 * heartBeatFailed.
 */
final class HeartBeatErrorConsumer implements Consumer {
    private static final HeartBeatErrorConsumer INSTANCE;

    static {
        INSTANCE = new HeartBeatErrorConsumer();
    }

    private HeartBeatErrorConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object arg0) {
        SweeperController.heartBeatFailed((Throwable) arg0);
    }
}
