/*
 * An adapter swipe hook that defers to the fragment's handleItemSwipe with the swiped entry and
 * its position.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.SweepRecordItem;

final class SweepRecordSwipeFilter implements SweepRecordAdapter.ItemSwipeFilter {

    private final SweepRecordFragment fragment;

    private SweepRecordSwipeFilter(SweepRecordFragment fragment) {
        this.fragment = fragment;
    }

    public static SweepRecordAdapter.ItemSwipeFilter create(SweepRecordFragment fragment) {
        return new SweepRecordSwipeFilter(fragment);
    }

    @Override
    public boolean onItemSwipe(SweepRecordItem item, int position) {
        // The fragment's boolean goes straight back to the adapter; no check or default is added
        // here.
        return fragment.handleItemSwipe(item, position);
    }
}
