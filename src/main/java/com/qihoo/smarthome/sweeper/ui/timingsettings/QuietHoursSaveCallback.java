package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursSaveCallback implements ErrorStateView.RetryAction {
    private final QuietHoursFragment fragment;

    private QuietHoursSaveCallback(QuietHoursFragment quietHoursFragment) {
        this.fragment = quietHoursFragment;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragment quietHoursFragment) {
        return new QuietHoursSaveCallback(quietHoursFragment);
    }

    /**
     * Despite the name, retrying only calls reload(). Nothing is saved by this class.
     */
    @Override
    public void run() {
        this.fragment.reload();
    }
}
