/*
 * A single shared, stateless instance that passes any RxJava error to
 * PushReceiverService.logDownloadError.
 */
package com.qihoo.smarthome.sweeper.push;

import io.reactivex.functions.Consumer;

final class LogErrorConsumer implements Consumer<Throwable> {

    private static final LogErrorConsumer instance = new LogErrorConsumer();

    private LogErrorConsumer() {
    }

    public static Consumer<Throwable> getInstance() {
        return instance;
    }

    @Override
    public void accept(Throwable throwable) {
        PushReceiverService.logDownloadError(throwable);
    }
}
