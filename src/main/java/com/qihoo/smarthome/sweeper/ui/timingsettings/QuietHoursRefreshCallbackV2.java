/*
 * Wraps a QuietHoursFragmentV2 as an ErrorStateView retry action, so each run calls that
 * fragment's reload with no arguments. The fragment passed to create is the only state held.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursRefreshCallbackV2 implements ErrorStateView.RetryAction {
    private final QuietHoursFragmentV2 fragment;

    private QuietHoursRefreshCallbackV2(QuietHoursFragmentV2 quietHoursFragmentV2) {
        this.fragment = quietHoursFragmentV2;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragmentV2 quietHoursFragmentV2) {
        return new QuietHoursRefreshCallbackV2(quietHoursFragmentV2);
    }

    @Override
    public void run() {
        this.fragment.reload();
    }
}
