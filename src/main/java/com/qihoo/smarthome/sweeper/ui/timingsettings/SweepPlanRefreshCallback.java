/*
 * Turns SweepPlanFragmentV2 into an ErrorStateView retry action: each run calls reloadStrategies
 * on that fragment, with no arguments and no state besides the fragment reference.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class SweepPlanRefreshCallback implements ErrorStateView.RetryAction {
    private final SweepPlanFragmentV2 fragment;

    private SweepPlanRefreshCallback(SweepPlanFragmentV2 sweepPlanFragmentV2) {
        this.fragment = sweepPlanFragmentV2;
    }

    public static ErrorStateView.RetryAction create(SweepPlanFragmentV2 sweepPlanFragmentV2) {
        return new SweepPlanRefreshCallback(sweepPlanFragmentV2);
    }

    @Override
    public void run() {
        this.fragment.reloadStrategies();
    }
}
