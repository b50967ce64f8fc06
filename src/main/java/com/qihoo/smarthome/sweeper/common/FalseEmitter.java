/*
 * Shared Publisher that, through UploadHelper.emitFalse, gives each subscriber a single false and
 * then completion; uploadFile uses it as its error fallback.
 */
package com.qihoo.smarthome.sweeper.common;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

final class FalseEmitter implements Publisher {

    private static final Publisher INSTANCE = new FalseEmitter();

    private FalseEmitter() {
    }

    public static Publisher getInstance() {
        return INSTANCE;
    }

    @Override
    public void subscribe(Subscriber subscriber) {
        UploadHelper.emitFalse(subscriber);
    }
}
