package com.qihoo.smarthome.sweeper.map.listener;

import com.qihoo.smarthome.sweeper.map.layer.MapLayer;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

/** A shape was moved or reshaped, or the layer's selection changed. */
public interface OnShapeChangedListener {
    void onShapeChanged(MapLayer layer, Shape shape);
}
