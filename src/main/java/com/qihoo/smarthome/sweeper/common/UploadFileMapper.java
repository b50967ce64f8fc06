/*
 * Shared flatMap function in startUpload that uploads one file via UploadHelper.uploadFile and
 * yields a Flowable of its Boolean result; an IOException thrown while reading fails the outer
 * stream.
 */
package com.qihoo.smarthome.sweeper.common;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;

final class UploadFileMapper implements Function {

    private static final Function INSTANCE = new UploadFileMapper();

    private UploadFileMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object file) throws IOException {
        return UploadHelper.uploadFile((File) file);
    }
}
