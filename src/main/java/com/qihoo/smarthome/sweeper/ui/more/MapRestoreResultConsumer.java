/*
 * A success consumer for a restore request that passes the restoreAll flag and the ErrorInfo
 * result to the fragment's showFavoriteResult.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.functions.Consumer;

final class MapRestoreResultConsumer implements Consumer {

    /**
     * Fixed at creation, so a consumer built for one mode reports that mode with every result it
     * receives.
     */
    private final boolean restoreAll;
    private final MapRestoreListFragment fragment;

    private MapRestoreResultConsumer(MapRestoreListFragment fragment, boolean restoreAll) {
        this.fragment = fragment;
        this.restoreAll = restoreAll;
    }

    public static Consumer create(MapRestoreListFragment fragment, boolean restoreAll) {
        return new MapRestoreResultConsumer(fragment, restoreAll);
    }

    @Override
    public void accept(Object value) {
        fragment.showFavoriteResult(restoreAll, (ErrorInfo) value);
    }
}
