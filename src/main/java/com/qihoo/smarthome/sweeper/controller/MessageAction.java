package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.c.a_2;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Action that, when run, passes the captured message to SweeperController.completeMessageAction.
 */
final class MessageAction implements a_2 {
    private final String message;

    private MessageAction(String message) {
        this.message = message;
    }

    public static a_2 of(String message) {
        return new MessageAction(message);
    }

    @Override
    @LambdaForm$Hidden
    public void a() {
        SweeperController.completeMessageAction(this.message);
    }
}
