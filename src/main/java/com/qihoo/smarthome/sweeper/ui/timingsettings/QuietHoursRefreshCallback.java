/*
 * Lets an ErrorStateView retry action reload QuietHoursFragment: each run calls the fragment's
 * reload. The fragment given to create is the only state kept.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class QuietHoursRefreshCallback implements ErrorStateView.RetryAction {
    private final QuietHoursFragment fragment;

    private QuietHoursRefreshCallback(QuietHoursFragment quietHoursFragment) {
        this.fragment = quietHoursFragment;
    }

    public static ErrorStateView.RetryAction create(QuietHoursFragment quietHoursFragment) {
        return new QuietHoursRefreshCallback(quietHoursFragment);
    }

    @Override
    public void run() {
        this.fragment.reload();
    }
}
