package com.qihoo.smarthome.sweeper.controller;

import io.reactivex.functions.Consumer;

/**
 * Holds no state, so one shared instance serves every subscriber; each Throwable goes to
 * access$1200.
 */
final class ThrowableCallback implements Consumer {
    private static final ThrowableCallback INSTANCE;

    static {
        INSTANCE = new ThrowableCallback();
    }

    private ThrowableCallback() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object arg0) {
        SweeperController.access$1200((Throwable) arg0);
    }
}
