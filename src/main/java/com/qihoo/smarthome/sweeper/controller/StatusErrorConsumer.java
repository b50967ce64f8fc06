package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Consumer;

/**
 * Consumer that passes a Throwable to SweeperController.statusFailed, together with the owner and
 * the two strings captured at construction.
 */
final class StatusErrorConsumer implements Consumer {
    private final SweeperController owner;
    private final String firstArg;
    private final String secondArg;

    private StatusErrorConsumer(SweeperController owner, String firstArg, String secondArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public static Consumer of(SweeperController owner, String firstArg, String secondArg) {
        return new StatusErrorConsumer(owner, firstArg, secondArg);
    }

    @Override
    public void accept(Object arg0) {
        // A value that is not a Throwable fails this cast.
        SweeperController.statusFailed(this.owner, this.firstArg, this.secondArg, (Throwable) arg0);
    }
}
