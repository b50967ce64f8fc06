package com.qihoo.smarthome.sweeper.controller;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.functions.Consumer;

/**
 * Consumer bound to one controller; each ErrorInfo it receives goes to
 * SweeperController.access$900 unchanged.
 */
final class ErrorCallback implements Consumer {
    private final SweeperController owner;

    private ErrorCallback(SweeperController owner) {
        this.owner = owner;
    }

    public static Consumer of(SweeperController owner) {
        return new ErrorCallback(owner);
    }

    @Override
    public void accept(Object arg0) {
        SweeperController.access$900(this.owner, (ErrorInfo) arg0);
    }
}
