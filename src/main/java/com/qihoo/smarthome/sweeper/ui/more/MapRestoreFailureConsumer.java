/*
 * An error consumer for one restore request: it keeps the item and the restoreAll flag from
 * creation and reports them, with the Throwable, to the fragment's onCollectionError.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.BackupMapItem;

import io.reactivex.functions.Consumer;

final class MapRestoreFailureConsumer implements Consumer {

    private final MapRestoreListFragment fragment;
    private final BackupMapItem item;
    /**
     * Set once and passed with every error, so the handler learns whether the failed request was a
     * restore-all or a single item.
     */
    private final boolean restoreAll;

    private MapRestoreFailureConsumer(MapRestoreListFragment fragment, BackupMapItem item, boolean restoreAll) {
        this.fragment = fragment;
        this.item = item;
        this.restoreAll = restoreAll;
    }

    public static Consumer create(MapRestoreListFragment fragment, BackupMapItem item, boolean restoreAll) {
        return new MapRestoreFailureConsumer(fragment, item, restoreAll);
    }

    @Override
    public void accept(Object value) {
        fragment.onCollectionError(item, restoreAll, (Throwable) value);
    }
}
