/*
 * A result consumer for one delete request; it pairs the list position captured at creation with
 * the ErrorInfo result and passes both to the fragment's handleResult.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import io.reactivex.functions.Consumer;

final class SweepRecordDeleteResultConsumer implements Consumer {

    private final SweepRecordFragment fragment;
    /**
     * Fixed at creation, so each delete request needs its own consumer carrying its own position.
     */
    private final int position;

    private SweepRecordDeleteResultConsumer(SweepRecordFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public static Consumer create(SweepRecordFragment fragment, int position) {
        return new SweepRecordDeleteResultConsumer(fragment, position);
    }

    @Override
    public void accept(Object value) {
        fragment.handleResult(position, (ErrorInfo) value);
    }
}
