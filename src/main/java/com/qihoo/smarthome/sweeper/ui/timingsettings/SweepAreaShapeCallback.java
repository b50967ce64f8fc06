/*
 * Forwards map shape clicks to SelectSweepAreaFragment.onShapeClick with both the layer and the
 * shape that were hit.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.map.layer.MapLayer;
import com.qihoo.smarthome.sweeper.map.listener.OnShapeClickListener;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

final class SweepAreaShapeCallback implements OnShapeClickListener {
    /**
     * Unlike the shared shape-change callback, this one holds a fragment, so each fragment needs
     * its own instance.
     */
    private final SelectSweepAreaFragment fragment;

    private SweepAreaShapeCallback(SelectSweepAreaFragment selectSweepAreaFragment) {
        this.fragment = selectSweepAreaFragment;
    }

    public static OnShapeClickListener create(SelectSweepAreaFragment selectSweepAreaFragment) {
        return new SweepAreaShapeCallback(selectSweepAreaFragment);
    }

    @Override
    public void onShapeClick(MapLayer layer, Shape shape) {
        this.fragment.onShapeClick(layer, shape);
    }
}
