package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Consumer;

/**
 * Forwards the owner, both captured strings and the Throwable to untimedFailed; the captured values
 * are final and never change.
 */
final class UntimedCmdErrorConsumer implements Consumer {
    private final SweeperController owner;
    private final String firstArg;
    private final String secondArg;

    private UntimedCmdErrorConsumer(SweeperController owner, String firstArg, String secondArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public static Consumer of(SweeperController owner, String firstArg, String secondArg) {
        return new UntimedCmdErrorConsumer(owner, firstArg, secondArg);
    }

    @Override
    public void accept(Object arg0) {
        SweeperController.untimedFailed(this.owner, this.firstArg, this.secondArg, (Throwable) arg0);
    }
}
