package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Action;

/**
 * Runs SweeperController.finishMessageAction with the message captured by of(); it holds no other
 * state.
 */
final class MessageActionK implements Action {
    private final String message;

    private MessageActionK(String message) {
        this.message = message;
    }

    public static Action of(String message) {
        return new MessageActionK(message);
    }

    @Override
    public void run() {
        SweeperController.finishMessageAction(this.message);
    }
}
