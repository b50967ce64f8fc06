package com.qihoo.smarthome.sweeper.common;

import android.text.TextUtils;

import com.qihoo.smarthome.sweeper.entity.Sweeper;

public class SweeperStates {

    public static boolean isSupportedModel(String model) {
        return TextUtils.equals(model, "C60") || TextUtils.equals(model, "C50");
    }

    /**
     * Null counts as not cleaning. Any nonzero sub state counts as cleaning.
     */
    public static boolean isSweeping(Sweeper sweeper) {
        return sweeper != null
                && (sweeper.getState() == 1 || sweeper.getSubState() != 0);
    }

    /**
     * Needs sub state 0, so it never overlaps isSweeping.
     */
    public static boolean isPaused(Sweeper sweeper) {
        return sweeper != null &&
                (sweeper.getState() == 2
                        || sweeper.getState() == 3
                        || sweeper.getState() == 9
                        || sweeper.getState() == 4
                        || sweeper.getState() == 8)
                && sweeper.getSubState() == 0;
    }

    /**
     * State 2 is also in isPaused, so a sweeper can be both working and paused.
     */
    public static boolean isWorking(Sweeper sweeper) {
        return sweeper != null && (sweeper.getState() == 1 || sweeper.getState() == 2);
    }

    /**
     * Not sweeping and no sweep kept (sub state 0), i.e. the last sweep has ended. Null counts as not completed.
     */
    public static boolean isSweepCompleted(Sweeper sweeper) {
        return sweeper != null && !isSweeping(sweeper);
    }
}
