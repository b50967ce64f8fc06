package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.c.a_2;

/**
 * Each call to a() invokes onRequestComplete on the captured fragment; no value is passed.
 */
final class SweepRecordCompleteAction implements a_2 {

    private final SweepRecordFragment fragment;

    private SweepRecordCompleteAction(SweepRecordFragment fragment) {
        this.fragment = fragment;
    }

    public static a_2 create(SweepRecordFragment fragment) {
        return new SweepRecordCompleteAction(fragment);
    }

    @Override
    public void a() {
        fragment.onRequestComplete();
    }
}
