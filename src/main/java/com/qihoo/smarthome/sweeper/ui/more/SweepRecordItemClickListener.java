/*
 * A click listener bound to one sweep record entry and its view holder; each click calls the
 * adapter's onItemClick with the entry, the holder and the clicked view.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.view.View;

import com.qihoo.smarthome.sweeper.entity.SweepRecordItem;

final class SweepRecordItemClickListener implements View.OnClickListener {

    /**
     * The entry and the holder are both fixed at creation, so a holder rebound to another record
     * needs a new listener for clicks to report that record.
     */
    private final SweepRecordItem item;
    private final SweepRecordAdapter adapter;
    private final SweepRecordAdapter.ItemViewHolder viewHolder;

    private SweepRecordItemClickListener(SweepRecordAdapter adapter, SweepRecordItem item, SweepRecordAdapter.ItemViewHolder viewHolder) {
        this.adapter = adapter;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    public static View.OnClickListener create(SweepRecordAdapter adapter, SweepRecordItem item, SweepRecordAdapter.ItemViewHolder viewHolder) {
        return new SweepRecordItemClickListener(adapter, item, viewHolder);
    }

    @Override
    public void onClick(View v) {
        adapter.onItemClick(item, viewHolder, v);
    }
}
