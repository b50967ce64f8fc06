/*
 * Shared zip function in uploadFile that pairs an upload response with its file. It passes both to
 * UploadHelper.handleUploadResult, which deletes accepted files and returns the Boolean outcome.
 */
package com.qihoo.smarthome.sweeper.common;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.functions.BiFunction;

import java.io.File;

final class UploadResultMapper implements BiFunction{
    private static final BiFunction INSTANCE = new UploadResultMapper();

    private UploadResultMapper() {
    }

    public static BiFunction getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object errorInfo, Object file) throws Exception {
        return UploadHelper.handleUploadResult((ErrorInfo) errorInfo, (File) file);
    }
}
