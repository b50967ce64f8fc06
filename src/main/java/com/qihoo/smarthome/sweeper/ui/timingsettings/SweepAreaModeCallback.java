package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ControlButtonBase;

final class SweepAreaModeCallback implements ControlButtonBase.OnCheckedChangeListener {
    private final SelectSweepAreaFragment fragment;

    private SweepAreaModeCallback(SelectSweepAreaFragment selectSweepAreaFragment) {
        this.fragment = selectSweepAreaFragment;
    }

    public static ControlButtonBase.OnCheckedChangeListener create(SelectSweepAreaFragment selectSweepAreaFragment) {
        return new SweepAreaModeCallback(selectSweepAreaFragment);
    }

    /**
     * Forwards the control button and its new checked state to
     * SelectSweepAreaFragment.onModeChecked. One instance can serve any button, since the button
     * itself is passed along.
     */
    @Override
    public void onCheckedChanged(ControlButtonBase controlButtonBase, boolean isChecked) {
        this.fragment.onModeChecked(controlButtonBase, isChecked);
    }
}
