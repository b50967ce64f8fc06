/*
 * Shared filter in startUpload that, via UploadHelper.isUploadable, passes only regular files from
 * 1 byte up to just under 2 MiB; all other entries are skipped silently.
 */
package com.qihoo.smarthome.sweeper.common;

import io.reactivex.functions.Predicate;

import java.io.File;

final class UploadableFilePredicate implements Predicate {

    private static final Predicate INSTANCE = new UploadableFilePredicate();

    private UploadableFilePredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object file) throws Exception {
        return UploadHelper.isUploadable((File) file);
    }

}
