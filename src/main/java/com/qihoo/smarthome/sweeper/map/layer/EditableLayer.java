/*
 * Keeps two lists: shapes, which are edited live, and saved, which holds copies taken at the last
 * applyEdit. applyEdit copies live into saved, and resetEdit rebuilds live from new copies of
 * saved, so the two lists never share shape objects. A touch gesture goes to the shape that
 * accepted ACTION_DOWN, and later events go to activeShape until UP or CANCEL. Shapes report back
 * through the Callback methods: a touch down selects a shape, a move reaches the changed listener,
 * a click reaches the click listener, and an invalidate redraws the map.
 */
package com.qihoo.smarthome.sweeper.map.layer;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.element.PolygonShape;
import com.qihoo.smarthome.sweeper.map.element.RectangleShape;
import com.qihoo.smarthome.sweeper.map.listener.OnShapeChangedListener;
import com.qihoo.smarthome.sweeper.map.listener.OnShapeSelectedListener;
import com.qihoo.smarthome.sweeper.map.shape.BaseShape;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer whose rectangles and polylines the user edits. Edits are kept until applyEdit, and
 * resetEdit goes back to the shapes of the last applyEdit.
 */
public class EditableLayer extends BaseLayer implements BaseShape.Callback {

    /**
     * Snapshot copies; they are never edited and never handed to touch handling.
     */
    private final List<Shape> saved = new ArrayList<>();
    private boolean editing = false;
    private boolean enabled = true;
    /**
     * The shape that owns the current gesture; null when no gesture is in progress.
     */
    private Shape activeShape;
    private OnShapeSelectedListener touchDownListener;
    private OnShapeChangedListener changedListener;

    public EditableLayer(MapManager manager) {
        super(manager);
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        // Every shape must be a BaseShape for this cast, as addShape requires.
        for (Shape shape : shapes) {
            ((BaseShape) shape).setEditable(editing);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnTouchDownListener(OnShapeSelectedListener listener) {
        this.touchDownListener = listener;
    }

    public void setOnShapeChangedListener(OnShapeChangedListener listener) {
        this.changedListener = listener;
    }

    /**
     * At most one shape ends up selected; passing null clears every selection.
     */
    public void selectShape(Shape selected) {
        for (Shape shape : shapes) {
            shape.setSelected(shape == selected);
        }
    }

    public Shape getSelectedShape() {
        for (Shape shape : shapes) {
            if (shape.isSelected()) {
                return shape;
            }
        }
        return null;
    }

    /** Tells the changed listener about the selected shape. */
    public void notifyChanged() {
        if (changedListener != null) {
            changedListener.onShapeChanged(this, getSelectedShape());
        }
    }

    /** Keeps the edited shapes and leaves editing. */
    public void applyEdit() {
        saved.clear();
        for (Shape shape : shapes) {
            // Copies are stored so that later edits to live shapes leave the snapshot unchanged.
            saved.add(copyOf(shape));
        }
        setEditing(false);
        setShapesSelected(false);
        refresh();
    }

    /** Drops the edits and leaves editing. */
    public void resetEdit() {
        // Goes through addShape so that each new copy gets the callback, the boundary and the
        // current editable state.
        shapes.clear();
        for (Shape shape : saved) {
            addShape((BaseShape) copyOf(shape));
        }
        setEditing(false);
        setShapesSelected(false);
        refresh();
    }

    /** Whether the shapes differ from those of the last applyEdit. */
    public boolean hasChanges() {
        // Shapes are compared by position in the list and by bounding rectangle only.
        if (shapes.size() != saved.size()) {
            return true;
        }
        for (int i = 0; i < shapes.size(); i++) {
            if (!shapes.get(i).getBounds().equals(saved.get(i).getBounds())) {
                return true;
            }
        }
        return false;
    }

    /** Removes every shape, edited and kept. */
    public void clear() {
        shapes.clear();
        saved.clear();
        activeShape = null;
    }

    protected void addShape(BaseShape shape) {
        shape.setCallback(this);
        // Every shape is limited to the manager's content rectangle.
        shape.setBoundary(manager.getContentRect());
        shape.setEditable(editing);
        shapes.add(shape);
    }

    private static Shape copyOf(Shape shape) {
        if (shape instanceof RectangleShape) {
            return new RectangleShape((RectangleShape) shape);
        }
        // Any shape that is not a RectangleShape is cast to PolygonShape.
        return new PolygonShape((PolygonShape) shape);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isVisible() || !enabled || !editing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activeShape = null;
            // The current zoom is applied to each shape before its hit test, so touch areas match
            // the screen size.
            float scale = manager.getScale();
            List<Shape> order = new ArrayList<>(shapes);
            Shape selected = getSelectedShape();
            // The selected shape is moved to the end and the loop runs from the end, so the
            // selected shape is tried first; after it, shapes later in the list come before
            // earlier ones.
            if (selected != null) {
                order.remove(selected);
                order.add(selected);
            }
            for (int i = order.size() - 1; i >= 0; i--) {
                Shape shape = order.get(i);
                if (shape instanceof RectangleShape) {
                    ((RectangleShape) shape).setTouchScale(scale);
                } else if (shape instanceof PolygonShape) {
                    ((PolygonShape) shape).setTouchScale(scale);
                }
                // The first shape that accepts the down event owns the whole gesture.
                if (shape.onTouch(view, event)) {
                    activeShape = shape;
                    return true;
                }
            }
            return false;
        }
        // Moves that follow a down event no shape accepted are ignored.
        if (activeShape == null) {
            return false;
        }
        // The shape's result is ignored; once a shape owns the gesture, the layer consumes every
        // event.
        activeShape.onTouch(view, event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            activeShape = null;
        }
        return true;
    }

    @Override
    public void onTouchDown(Shape shape) {
        if (touchDownListener != null) {
            // With a listener set, the listener decides about selection; without one, the touched
            // shape is selected directly.
            touchDownListener.onShapeSelected(this, shape);
        } else {
            selectShape(shape);
        }
    }

    @Override
    public void onMoved(Shape shape) {
        if (changedListener != null) {
            // Passes the moved shape, whereas notifyChanged passes the selected shape.
            changedListener.onShapeChanged(this, shape);
        }
    }

    @Override
    public void onClick(Shape shape) {
        notifyClick(shape);
    }

    @Override
    public void onInvalidate() {
        refresh();
    }
}
