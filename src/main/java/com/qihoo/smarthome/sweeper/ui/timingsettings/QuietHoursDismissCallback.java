package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursDismissCallback implements ErrorStateView.RetryAction {
    private final QuietHoursFragmentV2 fragment;

    private QuietHoursDismissCallback(QuietHoursFragmentV2 quietHoursFragmentV2) {
        this.fragment = quietHoursFragmentV2;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragmentV2 quietHoursFragmentV2) {
        return new QuietHoursDismissCallback(quietHoursFragmentV2);
    }

    /**
     * Like the other retry actions here, running it only calls reload() on the fragment bound at
     * creation.
     */
    @Override
    public void run() {
        this.fragment.reload();
    }
}
