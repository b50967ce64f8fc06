/*
 * Adapts an RxJava Consumer into one call on the controller's send-result handler. Each emitted
 * ErrorInfo is paired with the three strings fixed when of built the consumer.
 */
package com.qihoo.smarthome.sweeper.controller;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.functions.Consumer;

/**
 * Same shape as StatusResultConsumer, but calls owner.onSendResult directly rather than through
 * an access method.
 */
final class CmdResultConsumer implements Consumer {
    private final SweeperController owner;
    private final String firstArg;
    private final String secondArg;
    private final String thirdArg;

    private CmdResultConsumer(SweeperController owner, String firstArg, String secondArg, String thirdArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public static Consumer of(SweeperController owner, String firstArg, String secondArg, String thirdArg) {
        return new CmdResultConsumer(owner, firstArg, secondArg, thirdArg);
    }

    /**
     * The cast throws ClassCastException if the stream emits anything but an ErrorInfo. The
     * strings reach onSendResult in the same order they were given to of.
     */
    @Override
    public void accept(Object arg0) {
        this.owner.onSendResult(this.firstArg, this.secondArg, this.thirdArg, (ErrorInfo) arg0);
    }
}
