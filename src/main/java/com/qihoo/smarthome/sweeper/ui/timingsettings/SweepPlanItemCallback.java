/*
 * Adds a Sweeper to SweepPlanAdapterV2's item-click event. The adapter supplies the row index and
 * strategy, and this callback forwards both to SweepPlanFragmentV2.openStrategyEditor, with the
 * sweeper given at creation placed first.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper.entity.Sweeper;

final class SweepPlanItemCallback implements SweepPlanAdapterV2.OnItemClickListener {
    private final SweepPlanFragmentV2 fragment;
    /**
     * This is never reread, so the sweeper passed to create is used for every click.
     */
    private final Sweeper sweeper;

    private SweepPlanItemCallback(SweepPlanFragmentV2 sweepPlanFragmentV2, Sweeper sweeper) {
        this.fragment = sweepPlanFragmentV2;
        this.sweeper = sweeper;
    }

    public static SweepPlanAdapterV2.OnItemClickListener create(SweepPlanFragmentV2 sweepPlanFragmentV2, Sweeper sweeper) {
        return new SweepPlanItemCallback(sweepPlanFragmentV2, sweeper);
    }

    @Override
    public void onItemClick(int i, SweepStrategy sweepStrategy) {
        this.fragment.openStrategyEditor(this.sweeper, i, sweepStrategy);
    }
}
