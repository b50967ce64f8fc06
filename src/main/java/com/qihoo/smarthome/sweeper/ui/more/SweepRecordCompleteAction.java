/*
 * An RxJava action that calls the bound sweep record fragment's onRequestComplete each time it
 * runs.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Action;

final class SweepRecordCompleteAction implements Action {

    private final SweepRecordFragment fragment;

    private SweepRecordCompleteAction(SweepRecordFragment fragment) {
        this.fragment = fragment;
    }

    public static Action create(SweepRecordFragment fragment) {
        return new SweepRecordCompleteAction(fragment);
    }

    @Override
    public void run() {
        fragment.onRequestComplete();
    }
}
