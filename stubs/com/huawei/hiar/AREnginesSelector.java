package com.huawei.hiar;

import android.content.Context;

/**
 * Stand-in for Huawei AR Engine's AREnginesSelector (device SDK, not served by any registry). The
 * stand-in device has the AR Engine, whose simulated camera is ARSession.
 */
public class AREnginesSelector {
    public enum AREnginesAvaliblity {
        NONE_SUPPORTED(0),
        HWAR_ENGINE_SUPPORTED(1);

        private final int keyValues;

        AREnginesAvaliblity(int keyValues) {
            this.keyValues = keyValues;
        }

        public int getKeyValues() {
            return keyValues;
        }
    }

    public enum AREnginesType {
        HWAR_ENGINE
    }

    private static AREnginesType engine;

    public static AREnginesAvaliblity checkAllAvailableEngines(Context context) {
        return AREnginesAvaliblity.HWAR_ENGINE_SUPPORTED;
    }

    public static void setAREngine(AREnginesType type) {
        engine = type;
    }
}
