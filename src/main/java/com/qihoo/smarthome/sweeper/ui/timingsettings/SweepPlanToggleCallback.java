package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.entity.SweepStrategy;

final class SweepPlanToggleCallback implements SweepPlanAdapterV2.OnCheckedListener {
    private final SweepPlanFragmentV2 fragment;

    private SweepPlanToggleCallback(SweepPlanFragmentV2 sweepPlanFragmentV2) {
        this.fragment = sweepPlanFragmentV2;
    }

    public static SweepPlanAdapterV2.OnCheckedListener create(SweepPlanFragmentV2 sweepPlanFragmentV2) {
        return new SweepPlanToggleCallback(sweepPlanFragmentV2);
    }

    /**
     * Forwards the checked state, row index and strategy in this same order to onStrategyUnlockChanged. Keep
     * the order if either signature changes.
     */
    @Override
    public void onCheckedChanged(boolean isChecked, int i, SweepStrategy sweepStrategy) {
        this.fragment.onStrategyUnlockChanged(isChecked, i, sweepStrategy);
    }
}
