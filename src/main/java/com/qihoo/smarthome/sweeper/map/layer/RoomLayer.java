package com.qihoo.smarthome.sweeper.map.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.qihoo.smarthome.sweeper.entity.SweepArea;
import com.qihoo.smarthome.sweeper.entity.SweepAreaList;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.element.RectangleShape;
import com.qihoo.smarthome.sweeper.map.shape.Shape;

import java.util.List;

/**
 * The rooms of the map. A tap chooses or drops a room for the next room sweep; without automatic
 * order the rooms show the order they were chosen in.
 */
public class RoomLayer extends BaseLayer {

    private final Gson gson = new Gson();
    private final Paint roomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SweepAreaList original;
    private SweepAreaList sweepAreaList;
    private boolean editing = false;
    private boolean waterPumpSupported = false;

    public RoomLayer(MapManager manager) {
        super(manager);
        roomPaint.setColor(0x2243A047);
        activePaint.setColor(0x8843A047);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public SweepAreaList getSweepAreaList() {
        return sweepAreaList;
    }

    public void setSweepAreaList(SweepAreaList list) {
        original = list;
        sweepAreaList = copy(list);
        editing = false;
        shapes.clear();
        if (list != null && list.getValue() != null) {
            for (SweepArea area : list.getValue()) {
                RectF rect = area.getRectF();
                if (rect != null) {
                    rect.sort();
                    shapes.add(new RectangleShape(area.getId(), RectangleShape.TYPE_ROOM, rect, roomPaint));
                }
            }
        }
        refresh();
    }

    private SweepAreaList copy(SweepAreaList list) {
        return list == null ? null : gson.fromJson(gson.toJson(list), SweepAreaList.class);
    }

    /** Whether the choice of rooms was changed since the last reset. */
    public boolean isEditing() {
        return editing;
    }

    /** Keeps the chosen rooms. */
    public void exitEdit() {
        editing = false;
    }

    /** Goes back to the rooms chosen on the device. */
    public void resetEdit() {
        sweepAreaList = copy(original);
        editing = false;
        refresh();
    }

    /** Chooses or drops the room of shape. */
    public void toggleRoom(Shape shape) {
        if (sweepAreaList == null || !(shape instanceof RectangleShape)) {
            return;
        }
        Integer id = ((RectangleShape) shape).getId();
        List<Integer> ids = sweepAreaList.getActiveIds();
        if (!ids.remove(id)) {
            ids.add(id);
        }
        editing = true;
        refresh();
    }

    /** Shows the order after it was switched between automatic and chosen; the switch is kept as a change of the rooms. */
    public void applyOrder() {
        editing = true;
        refresh();
    }

    public void setWaterPumpSupported(boolean supported) {
        this.waterPumpSupported = supported;
    }

    @Override
    public void draw(Canvas canvas, MapManager manager) {
        if (!isVisible() || sweepAreaList == null) {
            return;
        }
        List<Integer> ids = sweepAreaList.getActiveIds();
        float scale = Math.max(manager.getScale(), 0.01f);
        textPaint.setTextSize(12 / scale);
        for (Shape shape : shapes) {
            RectangleShape room = (RectangleShape) shape;
            RectF r = room.getBounds();
            int index = ids.indexOf(room.getId());
            canvas.drawRect(r, index >= 0 ? activePaint : roomPaint);
            String label = nameOf(room.getId());
            if (index >= 0 && !sweepAreaList.isAutoOrder()) {
                label = (index + 1) + ". " + label;
            }
            canvas.drawText(label, r.centerX(), r.centerY(), textPaint);
        }
    }

    private String nameOf(int id) {
        for (SweepArea area : sweepAreaList.getValue()) {
            if (area.getId() == id) {
                String name = area.getBase64Name();
                return waterPumpSupported && area.getWaterPump() > 0 ? name + " ~" + area.getWaterPump() : name;
            }
        }
        return "";
    }
}
