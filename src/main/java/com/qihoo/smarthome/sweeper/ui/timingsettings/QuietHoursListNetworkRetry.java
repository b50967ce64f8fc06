package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursListNetworkRetry implements ErrorStateView.RetryAction {
    private final QuietHoursFragmentV2 fragment;

    private QuietHoursListNetworkRetry(QuietHoursFragmentV2 quietHoursFragmentV2) {
        this.fragment = quietHoursFragmentV2;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragmentV2 quietHoursFragmentV2) {
        return new QuietHoursListNetworkRetry(quietHoursFragmentV2);
    }

    /**
     * Shown when the list query fails on the network. Running it calls reload() on the fragment
     * given to create().
     */
    @Override
    public void run() {
        this.fragment.reload();
    }
}
