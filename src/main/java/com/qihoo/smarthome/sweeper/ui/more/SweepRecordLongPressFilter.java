/*
 * An adapter long-press hook that defers to the fragment's handleItemLongPress with the pressed
 * entry and its position.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.SweepRecordItem;

final class SweepRecordLongPressFilter implements SweepRecordAdapter.ItemLongPressFilter {

    private final SweepRecordFragment fragment;

    private SweepRecordLongPressFilter(SweepRecordFragment fragment) {
        this.fragment = fragment;
    }

    public static SweepRecordAdapter.ItemLongPressFilter create(SweepRecordFragment fragment) {
        return new SweepRecordLongPressFilter(fragment);
    }

    @Override
    public boolean onItemLongPress(SweepRecordItem item, int position) {
        // The fragment's boolean is returned unchanged, so the fragment alone decides what the
        // adapter receives.
        return fragment.handleItemLongPress(item, position);
    }
}
