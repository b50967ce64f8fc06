/*
 * Forwards touch-down selections from a map layer to SelectSweepAreaFragment.onShapeSelected,
 * using one shared listener that getInstance hands out.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.map.layer.MapLayer;
import com.qihoo.smarthome.sweeper.map.listener.OnShapeSelectedListener;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

final class SweepAreaTouchDownCallback implements OnShapeSelectedListener {
    /**
     * Stateless, so a single static instance is reused. Each selection goes to the static
     * SelectSweepAreaFragment.onShapeSelected.
     */
    private static final SweepAreaTouchDownCallback instance = new SweepAreaTouchDownCallback();

    /**
     * Private, so the static instance is the only one.
     */
    private SweepAreaTouchDownCallback() {
    }

    public static OnShapeSelectedListener getInstance() {
        return instance;
    }

    @Override
    public void onShapeSelected(MapLayer layer, Shape shape) {
        SelectSweepAreaFragment.onShapeSelected(layer, shape);
    }
}
