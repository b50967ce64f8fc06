package com.qihoo.smarthome.sweeper.controller;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.functions.Consumer;

/**
 * Same shape as ErrorCallback3Args, but calls owner.handleErrorInfo directly rather than through
 * an access method.
 */
final class ErrorCaller3Args implements Consumer {
    private final SweeperController owner;
    private final String firstArg;
    private final String secondArg;
    private final String thirdArg;

    private ErrorCaller3Args(SweeperController owner, String firstArg, String secondArg, String thirdArg) {
        this.owner = owner;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public static Consumer of(SweeperController owner, String firstArg, String secondArg, String thirdArg) {
        return new ErrorCaller3Args(owner, firstArg, secondArg, thirdArg);
    }

    @Override
    public void accept(Object arg0) {
        // Argument order is kept: the three captured strings first, then the emitted ErrorInfo.
        this.owner.handleErrorInfo(this.firstArg, this.secondArg, this.thirdArg, (ErrorInfo) arg0);
    }
}
