/*
 * Passes each BackupMapData from the map list stream to the bound fragment's onItemAdded, making
 * one call per item.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class MapListResultConsumer implements Consumer {

    private final MapListFragment fragment;

    private MapListResultConsumer(MapListFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(MapListFragment fragment) {
        return new MapListResultConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        fragment.onItemAdded((BackupMapData) value);
    }
}
