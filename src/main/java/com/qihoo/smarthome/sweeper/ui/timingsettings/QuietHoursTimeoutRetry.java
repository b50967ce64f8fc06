package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursTimeoutRetry implements ErrorStateView.RetryAction {
    private final QuietHoursFragment fragment;

    private QuietHoursTimeoutRetry(QuietHoursFragment quietHoursFragment) {
        this.fragment = quietHoursFragment;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragment quietHoursFragment) {
        return new QuietHoursTimeoutRetry(quietHoursFragment);
    }

    /**
     * Shown when no reply arrives in time. Running it only reloads the fragment.
     */
    @Override
    public void run() {
        this.fragment.reload();
    }
}
