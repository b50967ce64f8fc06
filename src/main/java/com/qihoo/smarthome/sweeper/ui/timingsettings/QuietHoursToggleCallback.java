package com.qihoo.smarthome.sweeper.ui.timingsettings;

final class QuietHoursToggleCallback implements QuietHoursAdapterV2.OnItemCheckedListener {
    private final QuietHoursFragmentV2 fragment;

    private QuietHoursToggleCallback(QuietHoursFragmentV2 quietHoursFragmentV2) {
        this.fragment = quietHoursFragmentV2;
    }

    public static QuietHoursAdapterV2.OnItemCheckedListener create(QuietHoursFragmentV2 quietHoursFragmentV2) {
        return new QuietHoursToggleCallback(quietHoursFragmentV2);
    }

    /**
     * Relays the row index and new checked state, in that order, to
     * QuietHoursFragmentV2.onItemToggled without checking either value.
     */
    @Override
    public void onItemChecked(int i, boolean isChecked) {
        this.fragment.onItemToggled(i, isChecked);
    }
}
