/*
 * Edits virtual walls as two-point PolygonShapes and forbid and mop forbid areas as
 * RectangleShapes, and converts them to and from ForbidArea records. A rectangle is written as
 * four corners clockwise from top left, and a wall as a copy of its point array. New shapes are
 * placed at the view center mapped into map coordinates and sized from the view's smaller side
 * divided by the scale. setForbidAreas finishes with applyEdit, so the loaded shapes become the
 * state that resetEdit returns to.
 */
package com.qihoo.smarthome.sweeper.map.layer;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.element.PolygonShape;
import com.qihoo.smarthome.sweeper.map.element.RectangleShape;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Virtual walls, forbid areas and mop forbid areas.
 */
public class VirtualWallLayer extends EditableLayer {

    /** One forbidden shape as sent to the device: type "wall", "forbid" or "mop"; x, y points. */
    public static class ForbidArea implements Serializable {
        /**
         * The type is "wall", "forbid" or "mop", as written by getForbidAreas.
         */
        final String type;
        /**
         * Flat x, y pairs: two points for a wall, four corners for an area.
         */
        final float[] points;

        ForbidArea(String type, float[] points) {
            this.type = type;
            this.points = points;
        }
    }

    private final Paint forbidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mopForbidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VirtualWallLayer(MapManager manager) {
        super(manager);
        forbidPaint.setColor(0x66E53935);
        mopForbidPaint.setColor(0x66FB8C00);
        wallPaint.setColor(0xFFE53935);
        wallPaint.setStyle(Paint.Style.STROKE);
    }

    /** Starts editing (the view size is that of the map view). */
    public void enterEdit(int viewWidth, int viewHeight) {
        // The view size is not used here.
        setEditing(true);
    }

    public void addVirtualWall(int viewWidth, int viewHeight) {
        PointF center = manager.toMapPoint(viewWidth / 2f, viewHeight / 2f);
        // The scale is floored at 0.01 so the division cannot be by zero. For a 1080 by 1920 view
        // at scale 2, half is 1080 / 6 / 2 = 90, which gives a horizontal wall 180 map units long
        // through the center.
        float half = Math.min(viewWidth, viewHeight) / 6f / Math.max(manager.getScale(), 0.01f);
        add(new PolygonShape(new float[]{center.x - half, center.y, center.x + half, center.y}, wallPaint));
    }

    public void addForbidArea(int viewWidth, int viewHeight, boolean mop) {
        PointF center = manager.toMapPoint(viewWidth / 2f, viewHeight / 2f);
        // For a 1080 by 1920 view at scale 2, half is 1080 / 8 / 2 = 67.5, which gives a square
        // 135 map units wide.
        float half = Math.min(viewWidth, viewHeight) / 8f / Math.max(manager.getScale(), 0.01f);
        // The id is one more than the current shape count.
        add(new RectangleShape(shapes.size() + 1, mop ? RectangleShape.TYPE_MOP_FORBID : RectangleShape.TYPE_FORBID,
                new RectF(center.x - half, center.y - half, center.x + half, center.y + half),
                mop ? mopForbidPaint : forbidPaint));
    }

    private void add(Shape shape) {
        addShape((com.qihoo.smarthome.sweeper.map.shape.BaseShape) shape);
        // The new shape becomes the only selected shape.
        selectShape(shape);
    }

    /** Shows the forbid areas and walls of the robot's map; resetEdit goes back to them. */
    public void setForbidAreas(List<ForbidArea> areas) {
        // clear also empties the saved snapshot, and applyEdit at the end takes a new one and
        // leaves editing.
        clear();
        if (areas != null) {
            for (ForbidArea area : areas) {
                if ("wall".equals(area.type)) {
                    // The points are cloned so that edits do not write back into the caller's
                    // record.
                    addShape(new PolygonShape(area.points.clone(), wallPaint));
                    continue;
                }
                // corners as getForbidAreas gives them: top left, top right, bottom right, bottom left
                RectF r = new RectF(area.points[0], area.points[1], area.points[4], area.points[5]);
                // Values 0, 1 and 4, 5 are opposite corners; sort puts left before right and top
                // before bottom, whatever order they came in.
                r.sort();
                boolean mop = "mop".equals(area.type);
                addShape(new RectangleShape(shapes.size() + 1, mop ? RectangleShape.TYPE_MOP_FORBID : RectangleShape.TYPE_FORBID,
                        r, mop ? mopForbidPaint : forbidPaint));
            }
        }
        applyEdit();
    }

    public List<ForbidArea> getForbidAreas() {
        List<ForbidArea> areas = new ArrayList<>();
        for (Shape shape : shapes) {
            if (shape instanceof RectangleShape) {
                RectF r = shape.getBounds();
                // Only TYPE_FORBID counts as forbid, so every other rectangle is written as "mop".
                String type = ((RectangleShape) shape).isForbidArea() ? "forbid" : "mop";
                // A rectangle (10, 20, 30, 40) becomes the points 10,20, 30,20, 30,40, 10,40.
                areas.add(new ForbidArea(type, new float[]{r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom}));
            } else {
                // Every shape that is not a rectangle is taken to be a PolygonShape, and its
                // points are cloned.
                areas.add(new ForbidArea("wall", ((PolygonShape) shape).getPoints().clone()));
            }
        }
        return areas;
    }
}
