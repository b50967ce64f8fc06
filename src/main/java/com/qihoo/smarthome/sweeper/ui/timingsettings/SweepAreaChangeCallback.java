package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.map.layer.MapLayer;
import com.qihoo.smarthome.sweeper.map.listener.OnShapeChangedListener;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

final class SweepAreaChangeCallback implements OnShapeChangedListener {
    /**
     * Holds no fragment reference, so one shared instance serves every map. Changes go to the
     * static onShapeChanged.
     */
    private static final SweepAreaChangeCallback instance = new SweepAreaChangeCallback();

    private SweepAreaChangeCallback() {
    }

    public static OnShapeChangedListener getInstance() {
        return instance;
    }

    @Override
    public void onShapeChanged(MapLayer layer, Shape shape) {
        SelectSweepAreaFragment.onShapeChanged(layer, shape);
    }
}
