package com.huawei.hiar;

/** Stand-in for Huawei AR Engine's ARConfigBase (device SDK, not served by any registry). */
public abstract class ARConfigBase {
    public enum PlaneFindingMode {
        DISABLED,
        HORIZONTAL_ONLY
    }

    private PlaneFindingMode planeFindingMode = PlaneFindingMode.DISABLED;

    public void setPlaneFindingMode(PlaneFindingMode mode) {
        planeFindingMode = mode;
    }

    public PlaneFindingMode getPlaneFindingMode() {
        return planeFindingMode;
    }
}
