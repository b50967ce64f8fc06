package com.qihoo.smarthome.sweeper.controller;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.functions.Consumer;

/**
 * Consumer bound to one controller; each ErrorInfo it receives goes to
 * SweeperController.onHeartBeat unchanged.
 */
final class HeartBeatResultConsumer implements Consumer {
    private final SweeperController owner;

    private HeartBeatResultConsumer(SweeperController owner) {
        this.owner = owner;
    }

    public static Consumer of(SweeperController owner) {
        return new HeartBeatResultConsumer(owner);
    }

    @Override
    public void accept(Object arg0) {
        SweeperController.onHeartBeat(this.owner, (ErrorInfo) arg0);
    }
}
