/*
 * Pairs a row's PlanViewHolder with its SweepStrategy for clicks: a click sends the stored
 * strategy and the clicked view to the holder's onItemClick.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.view.View;

import com.qihoo.smarthome.sweeper.entity.SweepStrategy;

final class SweepPlanClickListener implements View.OnClickListener {
    private final SweepPlanAdapterV2.PlanViewHolder holder;
    /**
     * This is fixed at creation, so create a new listener whenever the row is bound to another
     * strategy.
     */
    private final SweepStrategy strategy;

    private SweepPlanClickListener(SweepPlanAdapterV2.PlanViewHolder planViewHolder, SweepStrategy sweepStrategy) {
        this.holder = planViewHolder;
        this.strategy = sweepStrategy;
    }

    public static View.OnClickListener create(SweepPlanAdapterV2.PlanViewHolder planViewHolder, SweepStrategy sweepStrategy) {
        return new SweepPlanClickListener(planViewHolder, sweepStrategy);
    }

    @Override
    public void onClick(View view) {
        this.holder.onItemClick(this.strategy, view);
    }
}
