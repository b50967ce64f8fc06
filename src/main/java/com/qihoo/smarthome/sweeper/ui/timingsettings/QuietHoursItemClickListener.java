/*
 * Binds one ViewHolder to a plain View click listener, so a click on any view in that row reaches
 * QuietHoursAdapterV2.onItemViewClicked together with the holder that owns it.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class QuietHoursItemClickListener implements View.OnClickListener {
    private final QuietHoursAdapterV2 adapter;
    /**
     * This is captured at creation, so each holder needs its own listener instance.
     */
    private final RecyclerView.ViewHolder holder;

    private QuietHoursItemClickListener(QuietHoursAdapterV2 quietHoursAdapterV2, RecyclerView.ViewHolder viewHolder) {
        this.adapter = quietHoursAdapterV2;
        this.holder = viewHolder;
    }

    public static View.OnClickListener create(QuietHoursAdapterV2 quietHoursAdapterV2, RecyclerView.ViewHolder viewHolder) {
        return new QuietHoursItemClickListener(quietHoursAdapterV2, viewHolder);
    }

    @Override
    public void onClick(View view) {
        this.adapter.onItemViewClicked(this.holder, view);
    }
}
