package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursConfirmCallback implements ErrorStateView.RetryAction {
    private final QuietHoursFragmentV2 fragment;

    private QuietHoursConfirmCallback(QuietHoursFragmentV2 quietHoursFragmentV2) {
        this.fragment = quietHoursFragmentV2;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragmentV2 quietHoursFragmentV2) {
        return new QuietHoursConfirmCallback(quietHoursFragmentV2);
    }

    /**
     * Retrying through this action never confirms anything itself. It just calls reload() on the
     * bound fragment.
     */
    @Override
    public void run() {
        this.fragment.reload();
    }
}
