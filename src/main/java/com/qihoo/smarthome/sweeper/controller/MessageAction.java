/*
 * An RxJava Action that passes its fixed message to SweeperController.completeMessageAction each
 * time it runs.
 */
package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Action;

final class MessageAction implements Action {
    private final String message;

    private MessageAction(String message) {
        this.message = message;
    }

    public static Action of(String message) {
        return new MessageAction(message);
    }

    @Override
    public void run() {
        SweeperController.completeMessageAction(this.message);
    }
}
