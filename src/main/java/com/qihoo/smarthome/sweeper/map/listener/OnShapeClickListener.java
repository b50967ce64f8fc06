/*
 * Receives the layer and the shape for a single tap on that shape.
 */
package com.qihoo.smarthome.sweeper.map.listener;

import com.qihoo.smarthome.sweeper.map.layer.MapLayer;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

/** A shape was tapped. */
public interface OnShapeClickListener {
    void onShapeClick(MapLayer layer, Shape shape);
}
