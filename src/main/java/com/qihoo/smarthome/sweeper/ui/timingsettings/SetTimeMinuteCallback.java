/*
 * Counterpart of the hour callback for minutes: each selection event passes its raw item index to
 * SetTimeFragmentV2.onMinuteSelected, so any mapping from index to minute happens there.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.contrarywind.listener.OnItemSelectedListener;

final class SetTimeMinuteCallback implements OnItemSelectedListener {
    private final SetTimeFragmentV2 fragment;

    private SetTimeMinuteCallback(SetTimeFragmentV2 setTimeFragmentV2) {
        this.fragment = setTimeFragmentV2;
    }

    public static OnItemSelectedListener create(SetTimeFragmentV2 setTimeFragmentV2) {
        return new SetTimeMinuteCallback(setTimeFragmentV2);
    }

    @Override
    public void onItemSelected(int i) {
        this.fragment.onMinuteSelected(i);
    }
}
