package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursListTimeoutRetry implements ErrorStateView.RetryAction {
    private final QuietHoursFragmentV2 fragment;

    private QuietHoursListTimeoutRetry(QuietHoursFragmentV2 quietHoursFragmentV2) {
        this.fragment = quietHoursFragmentV2;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragmentV2 quietHoursFragmentV2) {
        return new QuietHoursListTimeoutRetry(quietHoursFragmentV2);
    }

    /**
     * Shown when no list arrives in time. Running it calls reload() on the bound fragment.
     */
    @Override
    public void run() {
        this.fragment.reload();
    }
}
