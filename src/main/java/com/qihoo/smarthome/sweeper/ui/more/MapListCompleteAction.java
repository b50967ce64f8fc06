package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.c.a_2;

/**
 * Each call to a() shows the fragment's empty state; no value is carried.
 */
final class MapListCompleteAction implements a_2 {

    private final MapListFragment fragment;

    private MapListCompleteAction(MapListFragment fragment) {
        this.fragment = fragment;
    }

    public static a_2 create(MapListFragment fragment) {
        return new MapListCompleteAction(fragment);
    }

    @Override
    public void a() {
        fragment.showEmptyState();
    }
}
