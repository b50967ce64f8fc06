package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

/**
 * Forwards a row's checkbox change to the quiet-hours adapter together with that row's holder, so
 * the adapter gets the holder rather than a fixed position. Made for a QuietHoursFragment
 * instead, it forwards the switch change to that fragment.
 */
final class QuietHoursCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final QuietHoursAdapterV2 adapter;
    private final RecyclerView.ViewHolder holder;
    private final QuietHoursFragment fragment;

    private QuietHoursCheckedListener(QuietHoursAdapterV2 adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
        this.fragment = null;
    }

    private QuietHoursCheckedListener(QuietHoursFragment quietHoursFragment) {
        this.adapter = null;
        this.holder = null;
        this.fragment = quietHoursFragment;
    }

    public static CompoundButton.OnCheckedChangeListener create(QuietHoursAdapterV2 adapter, RecyclerView.ViewHolder holder) {
        return new QuietHoursCheckedListener(adapter, holder);
    }

    public static CompoundButton.OnCheckedChangeListener create(QuietHoursFragment quietHoursFragment) {
        return new QuietHoursCheckedListener(quietHoursFragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (adapter != null) {
            adapter.onItemCheckedChanged(holder, buttonView, isChecked);
        } else {
            fragment.onSwitchChanged(buttonView, isChecked);
        }
    }
}
