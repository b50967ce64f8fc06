package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursSaveRefusedRetry implements ErrorStateView.RetryAction {
    private final QuietHoursFragment fragment;

    private QuietHoursSaveRefusedRetry(QuietHoursFragment quietHoursFragment) {
        this.fragment = quietHoursFragment;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragment quietHoursFragment) {
        return new QuietHoursSaveRefusedRetry(quietHoursFragment);
    }

    /**
     * Shown when the device refuses a save. Retrying only calls reload(); nothing is saved here.
     */
    @Override
    public void run() {
        this.fragment.reload();
    }
}
