package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.view.View;

final class QuietHoursFragmentClickListener implements View.OnClickListener {
    private final QuietHoursFragmentV2 fragment;

    private QuietHoursFragmentClickListener(QuietHoursFragmentV2 quietHoursFragmentV2) {
        this.fragment = quietHoursFragmentV2;
    }

    public static View.OnClickListener create(QuietHoursFragmentV2 quietHoursFragmentV2) {
        return new QuietHoursFragmentClickListener(quietHoursFragmentV2);
    }

    /**
     * Passes the clicked view to QuietHoursFragmentV2.onViewClick, so one instance can be shared
     * by several views.
     */
    @Override
    public void onClick(View view) {
        this.fragment.onViewClick(view);
    }
}
