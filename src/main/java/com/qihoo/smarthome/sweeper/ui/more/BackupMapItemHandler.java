/*
 * An RxJava mapping function that turns each backup map item into whatever the bound fragment's
 * buildItemWrapper returns.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.BackupMapItem;

import io.reactivex.functions.Function;

final class BackupMapItemHandler implements Function {

    private final MapListFragment fragment;

    private BackupMapItemHandler(MapListFragment fragment) {
        this.fragment = fragment;
    }

    public static Function create(MapListFragment fragment) {
        return new BackupMapItemHandler(fragment);
    }

    @Override
    public Object apply(Object value) {
        // The cast throws ClassCastException if the stream carries anything other than a
        // BackupMapItem.
        return fragment.buildItemWrapper((BackupMapItem) value);
    }
}
