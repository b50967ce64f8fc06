package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Consumer;

/**
 * Forwards the owner, both captured strings and the Throwable to access$1400; the captured values
 * are final and never change.
 */
final class ThrowableCaller2ArgsB implements Consumer {
    private final SweeperController owner;
    private final String firstArg;
    private final String secondArg;

    private ThrowableCaller2ArgsB(SweeperController owner, String firstArg, String secondArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public static Consumer of(SweeperController owner, String firstArg, String secondArg) {
        return new ThrowableCaller2ArgsB(owner, firstArg, secondArg);
    }

    @Override
    public void accept(Object arg0) {
        SweeperController.access$1400(this.owner, this.firstArg, this.secondArg, (Throwable) arg0);
    }
}
