package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Consumer;

/**
 * Captures the owner and two strings when created; every later Throwable is forwarded with them to
 * access$1100.
 */
final class ThrowableCaller2Args implements Consumer {
    private final SweeperController owner;
    private final String firstArg;
    private final String secondArg;

    private ThrowableCaller2Args(SweeperController owner, String firstArg, String secondArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public static Consumer of(SweeperController owner, String firstArg, String secondArg) {
        return new ThrowableCaller2Args(owner, firstArg, secondArg);
    }

    @Override
    public void accept(Object arg0) {
        SweeperController.access$1100(this.owner, this.firstArg, this.secondArg, (Throwable) arg0);
    }
}
