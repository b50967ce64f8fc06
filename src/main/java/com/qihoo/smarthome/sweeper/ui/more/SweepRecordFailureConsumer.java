/*
 * Hands each Throwable from a sweep record stream to the bound fragment's handleError; the cast
 * means only error values should reach this consumer.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class SweepRecordFailureConsumer implements Consumer {

    private final SweepRecordFragment fragment;

    private SweepRecordFailureConsumer(SweepRecordFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(SweepRecordFragment fragment) {
        return new SweepRecordFailureConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        fragment.handleError((Throwable) value);
    }
}
