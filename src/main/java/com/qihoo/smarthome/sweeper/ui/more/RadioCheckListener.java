/*
 * Sends radio group selection changes to GeneralSettingFragment's static handleRadioChecked, along
 * with the fragment the listener was created for.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.widget.RadioGroup;

final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    private final GeneralSettingFragment fragment;
    
    private RadioCheckListener(GeneralSettingFragment fragment) {
        this.fragment = fragment;
    }
    
    public static RadioGroup.OnCheckedChangeListener create(GeneralSettingFragment fragment) {
        return new RadioCheckListener(fragment);
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the ID of the newly checked button, or -1 when the selection is cleared.
        GeneralSettingFragment.handleRadioChecked(fragment, group, checkedId);
    }
}
