/*
 * An error-view action that, when run, calls the static SweepRecordFragment.onDeleteCancelled with
 * the fragment bound at creation.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class SweepRecordCancelAction implements ErrorStateView.RetryAction {

    private final SweepRecordFragment fragment;

    private SweepRecordCancelAction(SweepRecordFragment fragment) {
        this.fragment = fragment;
    }

    public static ErrorStateView.RetryAction create(SweepRecordFragment fragment) {
        return new SweepRecordCancelAction(fragment);
    }

    @Override
    public void run() {
        SweepRecordFragment.onDeleteCancelled(fragment);
    }
}
