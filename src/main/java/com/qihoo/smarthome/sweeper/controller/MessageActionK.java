package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.c.a_2;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Runs SweeperController.finishMessageAction with the message captured by of(); it holds no other
 * state.
 */
final class MessageActionK implements a_2 {
    private final String message;

    private MessageActionK(String message) {
        this.message = message;
    }

    public static a_2 of(String message) {
        return new MessageActionK(message);
    }

    @Override
    @LambdaForm$Hidden
    public void a() {
        SweeperController.finishMessageAction(this.message);
    }
}
