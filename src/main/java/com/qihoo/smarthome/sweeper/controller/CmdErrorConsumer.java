package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Consumer;

/**
 * Captures the owner and two strings when created; every later Throwable is forwarded with them to
 * sendFailed.
 */
final class CmdErrorConsumer implements Consumer {
    private final SweeperController owner;
    private final String firstArg;
    private final String secondArg;

    private CmdErrorConsumer(SweeperController owner, String firstArg, String secondArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public static Consumer of(SweeperController owner, String firstArg, String secondArg) {
        return new CmdErrorConsumer(owner, firstArg, secondArg);
    }

    @Override
    public void accept(Object arg0) {
        SweeperController.sendFailed(this.owner, this.firstArg, this.secondArg, (Throwable) arg0);
    }
}
