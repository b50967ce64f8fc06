package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursResetCallback implements ErrorStateView.RetryAction {
    private final QuietHoursFragment fragment;

    private QuietHoursResetCallback(QuietHoursFragment quietHoursFragment) {
        this.fragment = quietHoursFragment;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragment quietHoursFragment) {
        return new QuietHoursResetCallback(quietHoursFragment);
    }

    /**
     * Running this retry action only reloads the fragment. No state is reset by this class itself.
     */
    @Override
    public void run() {
        this.fragment.reload();
    }
}
