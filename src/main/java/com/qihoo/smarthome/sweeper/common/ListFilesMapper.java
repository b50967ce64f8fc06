/*
 * Shared flatMap function in startUpload that turns a directory into a Flowable of its direct
 * entries, as returned by File.listFiles.
 */
package com.qihoo.smarthome.sweeper.common;

import io.reactivex.functions.Function;

import java.io.File;

final class ListFilesMapper implements Function {

    private static final Function INSTANCE = new ListFilesMapper();

    private ListFilesMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object file) throws Exception {
        return UploadHelper.listFiles((File) file);
    }
}
