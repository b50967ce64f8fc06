/*
 * Shared onNext handler for startUpload that logs each per-file Boolean through
 * UploadHelper.logUploadResult; because of observeOn, it runs on the main thread.
 */
package com.qihoo.smarthome.sweeper.common;

import io.reactivex.functions.Consumer;

final class UploadSuccessConsumer implements Consumer {
    private static final Consumer INSTANCE = new UploadSuccessConsumer();

    private UploadSuccessConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object aBoolean) throws Exception {
        UploadHelper.logUploadResult((Boolean) aBoolean);
    }
}
