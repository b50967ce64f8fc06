/*
 * An RxJava action that calls the bound map list fragment's showEmptyState each time it runs.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Action;

final class MapListCompleteAction implements Action {

    private final MapListFragment fragment;

    private MapListCompleteAction(MapListFragment fragment) {
        this.fragment = fragment;
    }

    public static Action create(MapListFragment fragment) {
        return new MapListCompleteAction(fragment);
    }

    @Override
    public void run() {
        fragment.showEmptyState();
    }
}
