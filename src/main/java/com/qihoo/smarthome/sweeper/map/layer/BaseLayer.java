/*
 * Keeps an ordered list of shapes, draws them in list order when visible, and passes taps to an
 * optional click listener. onTap searches from the last shape to the first, so the shape drawn on
 * top is reported when shapes overlap.
 */
package com.qihoo.smarthome.sweeper.map.layer;

import android.graphics.Canvas;

import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.listener.OnShapeClickListener;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of shapes; a tap on a shape goes to the click listener.
 */
public class BaseLayer implements MapLayer {

    /**
     * Used to request a redraw of the whole map.
     */
    protected final MapManager manager;
    /**
     * Subclasses add to and remove from this list directly; getShapes returns the list itself.
     */
    protected final List<Shape> shapes = new ArrayList<>();
    private OnShapeClickListener clickListener;
    private boolean visible = true;

    public BaseLayer(MapManager manager) {
        this.manager = manager;
    }

    public List<Shape> getShapes() {
        return shapes;
    }

    public void setShapesSelected(boolean selected) {
        for (Shape shape : shapes) {
            shape.setSelected(selected);
        }
    }

    public void setOnShapeClickListener(OnShapeClickListener listener) {
        this.clickListener = listener;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Redraws the map. */
    public void refresh() {
        manager.invalidate();
    }

    protected void notifyClick(Shape shape) {
        if (clickListener != null) {
            clickListener.onShapeClick(this, shape);
        }
    }

    @Override
    public void draw(Canvas canvas, MapManager manager) {
        if (visible) {
            for (Shape shape : shapes) {
                shape.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTap(float x, float y) {
        // With no listener the tap is not consumed, so another layer can take it.
        if (!visible || clickListener == null) {
            return false;
        }
        for (int i = shapes.size() - 1; i >= 0; i--) {
            // The hit uses the shape's bounding rectangle, not its exact outline.
            if (shapes.get(i).getBounds().contains(x, y)) {
                notifyClick(shapes.get(i));
                return true;
            }
        }
        return false;
    }
}
