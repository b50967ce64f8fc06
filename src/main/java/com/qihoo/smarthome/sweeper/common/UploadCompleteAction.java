/*
 * Shared completion action for startUpload's stream. It only logs, through
 * UploadHelper.logUploadComplete, that every file has been processed.
 */
package com.qihoo.smarthome.sweeper.common;

import io.reactivex.functions.Action;

final class UploadCompleteAction implements Action {
    private static final Action INSTANCE = new UploadCompleteAction();

    private UploadCompleteAction() {
    }

    public static Action getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() throws Exception {
        UploadHelper.logUploadComplete();
    }
}
