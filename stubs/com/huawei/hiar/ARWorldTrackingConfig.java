package com.huawei.hiar;

/** Stand-in for Huawei AR Engine's ARWorldTrackingConfig (device SDK, not served by any registry). */
public class ARWorldTrackingConfig extends ARConfigBase {
    private int semanticMode;

    public ARWorldTrackingConfig(ARSession session) {
    }

    public void setSemanticMode(int mode) {
        semanticMode = mode;
    }

    public int getSemanticMode() {
        return semanticMode;
    }
}
