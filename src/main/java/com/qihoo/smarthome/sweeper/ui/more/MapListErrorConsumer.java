/*
 * Routes a map list stream error to the bound fragment's onLoadError; the value is cast to
 * Throwable, so only error values belong here.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class MapListErrorConsumer implements Consumer {

    private final MapListFragment fragment;

    private MapListErrorConsumer(MapListFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(MapListFragment fragment) {
        return new MapListErrorConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        fragment.onLoadError((Throwable) value);
    }
}
