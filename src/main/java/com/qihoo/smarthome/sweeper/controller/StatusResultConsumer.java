package com.qihoo.smarthome.sweeper.controller;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.functions.Consumer;

/**
 * Consumer that hands each emitted ErrorInfo to SweeperController.statusResult, along with the
 * owner and the three strings captured when it was built.
 */
final class StatusResultConsumer implements Consumer {
    private final SweeperController owner;
    private final String firstArg;
    private final String secondArg;
    private final String thirdArg;

    private StatusResultConsumer(SweeperController owner, String firstArg, String secondArg, String thirdArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public static Consumer of(SweeperController owner, String firstArg, String secondArg, String thirdArg) {
        return new StatusResultConsumer(owner, firstArg, secondArg, thirdArg);
    }

    @Override
    public void accept(Object arg0) {
        // The cast throws ClassCastException if anything other than an ErrorInfo or null is
        // emitted.
        SweeperController.statusResult(this.owner, this.firstArg, this.secondArg, this.thirdArg, (ErrorInfo) arg0);
    }
}
