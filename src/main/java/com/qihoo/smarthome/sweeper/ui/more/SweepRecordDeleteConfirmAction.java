package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

/**
 * Retry action that confirms a delete; it reaches the fragment through a static helper on
 * SweepRecordFragment, passing the fragment explicitly.
 */
final class SweepRecordDeleteConfirmAction implements ErrorStateView.RetryAction {

    private final SweepRecordFragment fragment;

    private SweepRecordDeleteConfirmAction(SweepRecordFragment fragment) {
        this.fragment = fragment;
    }

    public static ErrorStateView.RetryAction create(SweepRecordFragment fragment) {
        return new SweepRecordDeleteConfirmAction(fragment);
    }

    @Override
    public void run() {
        SweepRecordFragment.onDeleteConfirmed(fragment);
    }
}
