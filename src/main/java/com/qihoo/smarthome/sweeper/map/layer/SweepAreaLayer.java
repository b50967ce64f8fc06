package com.qihoo.smarthome.sweeper.map.layer;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qihoo.smarthome.sweeper.entity.SweepArea;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.element.RectangleShape;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas of an area sweep and how often each is swept (1 or 2).
 */
public class SweepAreaLayer extends EditableLayer {

    public interface OnSweepCountChangedListener {
        void onSweepCountChanged(int count);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Gson gson = new Gson();
    private int sweepCount = 1;
    private boolean dataLoaded = false;
    private OnSweepCountChangedListener sweepCountListener;

    public SweepAreaLayer(MapManager manager) {
        super(manager);
        paint.setColor(0x553F7FBF);
    }

    public void setOnSweepCountChangedListener(OnSweepCountChangedListener listener) {
        this.sweepCountListener = listener;
    }

    public int getSweepCount() {
        return sweepCount;
    }

    public void setSweepCount(int count) {
        if (sweepCount != count) {
            sweepCount = count;
            if (sweepCountListener != null) {
                sweepCountListener.onSweepCountChanged(count);
            }
        }
    }

    /** Whether the map is known, so that areas can be placed. */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /** Editing was left unfinished (for example by switching tabs). */
    public boolean isEditPending() {
        return isEditing();
    }

    public void startEdit() {
        setEditing(true);
    }

    /** Adds an area in the middle of a view of the given size, a quarter of its smaller side wide. */
    public void addArea(int viewWidth, int viewHeight) {
        PointF center = manager.toMapPoint(viewWidth / 2f, viewHeight / 2f);
        float half = Math.min(viewWidth, viewHeight) / 8f / Math.max(manager.getScale(), 0.01f);
        RectangleShape shape = new RectangleShape(shapes.size() + 1, RectangleShape.TYPE_AREA,
                new RectF(center.x - half, center.y - half, center.x + half, center.y + half), paint);
        addShape(shape);
        shape.update();
        selectShape(shape);
    }

    /** Shows the areas that the robot holds, as getAreas gives them; resetEdit goes back to them. */
    public void setAreas(List<SweepArea> areas) {
        clear();
        if (areas != null) {
            for (SweepArea area : areas) {
                addShape(new RectangleShape(shapes.size() + 1, RectangleShape.TYPE_AREA, area.getRectF(), paint));
            }
        }
        applyEdit();
    }

    /** The areas as the device takes them, numbered from 1. */
    public List<SweepArea> getAreas() {
        List<SweepArea> areas = new ArrayList<>();
        int id = 1;
        for (Shape shape : shapes) {
            RectF r = shape.getBounds();
            JsonObject area = new JsonObject();
            area.addProperty("id", id++);
            JsonArray rect = new JsonArray();
            rect.add(r.left);
            rect.add(r.top);
            rect.add(r.right);
            rect.add(r.bottom);
            area.add("rect", rect);
            area.addProperty("cleanTimes", sweepCount);
            areas.add(gson.fromJson(area, SweepArea.class));
        }
        return areas;
    }

    /** Drops every area. */
    public void reset() {
        clear();
        setEditing(false);
        refresh();
    }
}
