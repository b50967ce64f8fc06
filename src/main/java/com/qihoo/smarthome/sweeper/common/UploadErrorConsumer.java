/*
 * Shared error handler for startUpload's stream that logs the throwable via
 * UploadHelper.logUploadError; any error reaching it has already ended the whole stream.
 */
package com.qihoo.smarthome.sweeper.common;

import io.reactivex.functions.Consumer;

final class UploadErrorConsumer implements Consumer {
    private static final Consumer INSTANCE = new UploadErrorConsumer();

    private UploadErrorConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object throwable) throws Exception {
        UploadHelper.logUploadError((Throwable) throwable);
    }
}
