/*
 * Captures a controller and three strings so that an RxJava result callback can pass them,
 * together with the ErrorInfo it receives, to onUntimedSendResult.
 */
package com.qihoo.smarthome.sweeper.controller;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.functions.Consumer;

/**
 * Like CmdResultConsumer, but routes to owner.onUntimedSendResult; the two classes differ only in the
 * controller method they call.
 */
final class UntimedCmdResultConsumer implements Consumer {
    private final SweeperController owner;
    private final String firstArg;
    private final String secondArg;
    private final String thirdArg;

    private UntimedCmdResultConsumer(SweeperController owner, String firstArg, String secondArg, String thirdArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * This static factory is the only way to get an instance, because the constructor is private.
     */
    public static Consumer of(SweeperController owner, String firstArg, String secondArg, String thirdArg) {
        return new UntimedCmdResultConsumer(owner, firstArg, secondArg, thirdArg);
    }

    @Override
    public void accept(Object arg0) {
        // The cast assumes the stream emits ErrorInfo; any other type throws ClassCastException
        // inside accept.
        this.owner.onUntimedSendResult(this.firstArg, this.secondArg, this.thirdArg, (ErrorInfo) arg0);
    }
}
