/*
 * Connects the picker's item-selected event to SetTimeFragmentV2.onHourSelected, passing the
 * selected item index as is. Turning that index into an hour is left to the fragment.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.contrarywind.listener.OnItemSelectedListener;

final class SetTimeHourCallback implements OnItemSelectedListener {
    private final SetTimeFragmentV2 fragment;

    private SetTimeHourCallback(SetTimeFragmentV2 setTimeFragmentV2) {
        this.fragment = setTimeFragmentV2;
    }

    public static OnItemSelectedListener create(SetTimeFragmentV2 setTimeFragmentV2) {
        return new SetTimeHourCallback(setTimeFragmentV2);
    }

    @Override
    public void onItemSelected(int i) {
        this.fragment.onHourSelected(i);
    }
}
