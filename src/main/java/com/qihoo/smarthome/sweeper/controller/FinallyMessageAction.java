/*
 * An RxJava Action that, on each run, passes the message captured at creation to
 * SweeperController.finishMessageAction.
 */
package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Action;

final class FinallyMessageAction implements Action {
    private final String message;

    private FinallyMessageAction(String message) {
        this.message = message;
    }

    public static Action of(String message) {
        return new FinallyMessageAction(message);
    }

    @Override
    public void run() {
        SweeperController.finishMessageAction(this.message);
    }
}
