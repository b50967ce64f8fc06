package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.view.View;

final class SweepPlanAddClickListener implements View.OnClickListener {
    private final SweepPlanFragmentV2 fragment;

    private SweepPlanAddClickListener(SweepPlanFragmentV2 sweepPlanFragmentV2) {
        this.fragment = sweepPlanFragmentV2;
    }

    public static View.OnClickListener create(SweepPlanFragmentV2 sweepPlanFragmentV2) {
        return new SweepPlanAddClickListener(sweepPlanFragmentV2);
    }

    /**
     * Only the clicked view is forwarded to onAddClick. Unlike the per-row listeners, no row or
     * strategy is attached.
     */
    @Override
    public void onClick(View view) {
        this.fragment.onAddClick(view);
    }
}
