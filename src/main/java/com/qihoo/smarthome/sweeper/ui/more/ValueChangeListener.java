/*
 * Passes a changed numeric value from an OnItemClickListener callback to updateValue on the
 * fragment captured at creation.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.ui.common.OnItemClickListener;

final class ValueChangeListener implements OnItemClickListener {
    private final GeneralSettingFragment fragment;
    
    private ValueChangeListener(GeneralSettingFragment fragment) {
        this.fragment = fragment;
    }
    
    public static OnItemClickListener create(GeneralSettingFragment fragment) {
        return new ValueChangeListener(fragment);
    }
    
    @Override
    public void onValueChanged(int value) {
        // The value is forwarded without any range check.
        fragment.updateValue(value);
    }
}
