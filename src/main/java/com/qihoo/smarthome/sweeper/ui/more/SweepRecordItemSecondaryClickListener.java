/*
 * The secondary-click counterpart of the item listener: it binds one sweep record entry and its
 * holder, and each click calls the adapter's onItemSecondaryClick with them and the clicked view.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.view.View;

import com.qihoo.smarthome.sweeper.entity.SweepRecordItem;

final class SweepRecordItemSecondaryClickListener implements View.OnClickListener {

    /**
     * Fixed at creation along with the holder, so a new listener is needed when the holder shows
     * another record, or the old entry is still reported.
     */
    private final SweepRecordItem item;
    private final SweepRecordAdapter adapter;
    private final SweepRecordAdapter.ItemViewHolder viewHolder;

    private SweepRecordItemSecondaryClickListener(SweepRecordAdapter adapter, SweepRecordItem item, SweepRecordAdapter.ItemViewHolder viewHolder) {
        this.adapter = adapter;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    public static View.OnClickListener create(SweepRecordAdapter adapter, SweepRecordItem item, SweepRecordAdapter.ItemViewHolder viewHolder) {
        return new SweepRecordItemSecondaryClickListener(adapter, item, viewHolder);
    }

    @Override
    public void onClick(View v) {
        adapter.onItemSecondaryClick(item, viewHolder, v);
    }
}
