package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.widget.CompoundButton;

final class QuietHoursCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final QuietHoursFragment fragment;

    private QuietHoursCheckedListener(QuietHoursFragment quietHoursFragment) {
        this.fragment = quietHoursFragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(QuietHoursFragment quietHoursFragment) {
        return new QuietHoursCheckedListener(quietHoursFragment);
    }

    /**
     * Forwards both the toggled button and its new state to QuietHoursFragment.access$1400; the
     * fragment instance is fixed at creation.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        QuietHoursFragment.access$1400(this.fragment, compoundButton, isChecked);
    }
}
