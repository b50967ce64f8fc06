package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursCancelCallback implements ErrorStateView.RetryAction {
    private final QuietHoursFragmentV2 fragment;

    private QuietHoursCancelCallback(QuietHoursFragmentV2 quietHoursFragmentV2) {
        this.fragment = quietHoursFragmentV2;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragmentV2 quietHoursFragmentV2) {
        return new QuietHoursCancelCallback(quietHoursFragmentV2);
    }

    /**
     * This retry action does not cancel work. Running it calls reload() on the fragment given to
     * create().
     */
    @Override
    public void run() {
        this.fragment.reload();
    }
}
