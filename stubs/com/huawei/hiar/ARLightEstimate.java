package com.huawei.hiar;

/** Stand-in for Huawei AR Engine's ARLightEstimate (device SDK, not served by any registry). */
public class ARLightEstimate {
    public enum State {
        NOT_VALID,
        VALID
    }

    private final float pixelIntensity;

    ARLightEstimate(float pixelIntensity) {
        this.pixelIntensity = pixelIntensity;
    }

    public State getState() {
        return State.VALID;
    }

    /** Mean brightness of the camera image, 0 to 1. */
    public float getPixelIntensity() {
        return pixelIntensity;
    }
}
