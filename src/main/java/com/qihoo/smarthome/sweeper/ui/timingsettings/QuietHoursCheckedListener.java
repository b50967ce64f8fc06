package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

/**
 * Forwards a row's checkbox change to the quiet-hours adapter together with that row's holder, so
 * the adapter gets the holder rather than a fixed position.
 */
final class QuietHoursCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final QuietHoursAdapterV2 adapter;
    private final RecyclerView.ViewHolder holder;

    private QuietHoursCheckedListener(QuietHoursAdapterV2 adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public static CompoundButton.OnCheckedChangeListener create(QuietHoursAdapterV2 adapter, RecyclerView.ViewHolder holder) {
        return new QuietHoursCheckedListener(adapter, holder);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.onItemCheckedChanged(holder, buttonView, isChecked);
    }
}
