/*
 * A stateless RxJava function, shared as one instance, that passes each BackupMapList to the
 * fragment's static toObservable and returns its result.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.BackupMapList;

import io.reactivex.functions.Function;

final class BackupMapListConverter implements Function {

    private static final BackupMapListConverter INSTANCE = new BackupMapListConverter();

    private BackupMapListConverter() {
    }

    /**
     * Returns the same instance on every call, which works because the converter holds no state.
     */
    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object value) {
        return MapListFragment.toObservable((BackupMapList) value);
    }
}
