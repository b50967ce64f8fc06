/*
 * Ties one SweepStrategy to a compound button's checked-change event. When the button flips, the
 * row's PlanViewHolder gets onStrategyCheckedChanged with the stored strategy, the button and its
 * new state.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.widget.CompoundButton;

import com.qihoo.smarthome.sweeper.entity.SweepStrategy;

final class SweepPlanCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final SweepPlanAdapterV2.PlanViewHolder holder;
    /**
     * This is fixed at creation, so a holder rebound to another strategy needs a fresh listener,
     * or clicks will report the earlier strategy.
     */
    private final SweepStrategy strategy;

    private SweepPlanCheckedListener(SweepPlanAdapterV2.PlanViewHolder planViewHolder, SweepStrategy sweepStrategy) {
        this.holder = planViewHolder;
        this.strategy = sweepStrategy;
    }

    public static CompoundButton.OnCheckedChangeListener create(SweepPlanAdapterV2.PlanViewHolder planViewHolder, SweepStrategy sweepStrategy) {
        return new SweepPlanCheckedListener(planViewHolder, sweepStrategy);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.holder.onStrategyCheckedChanged(this.strategy, compoundButton, isChecked);
    }
}
