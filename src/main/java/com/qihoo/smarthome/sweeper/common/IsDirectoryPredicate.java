/*
 * Shared RxJava predicate used first in startUpload. It passes a File only if the file exists and
 * is a directory; otherwise the stream completes empty.
 */
package com.qihoo.smarthome.sweeper.common;

import io.reactivex.functions.Predicate;

import java.io.File;

final class IsDirectoryPredicate implements Predicate {

    private static final Predicate INSTANCE = new IsDirectoryPredicate();

    private IsDirectoryPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object file) throws Exception {
        return UploadHelper.isExistingDirectory((File) file);
    }

}
