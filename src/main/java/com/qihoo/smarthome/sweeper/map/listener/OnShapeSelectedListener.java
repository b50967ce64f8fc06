package com.qihoo.smarthome.sweeper.map.listener;

import com.qihoo.smarthome.sweeper.map.layer.MapLayer;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

/** A touch went down on a shape of an editing layer. */
public interface OnShapeSelectedListener {
    void onShapeSelected(MapLayer layer, Shape shape);
}
