/*
 * Keeps a map screen's drawing state on one MapManager. Maps from setMapInfo, loadMap and
 * loadRecord all pass through showMap, which decodes the Base64 cells into a bitmap, refreshes the
 * layers not being edited and reports to the SweeperListener. Path, position and marker setters
 * only change fields and invalidate the manager, and the two inner DrawLayers read those fields
 * when drawing. start and stop register a listener on the per-device state controller that keeps
 * the charging pile current. createPicture reuses the map drawing for another map by swapping
 * state in and back.
 */
package com.qihoo.smarthome.sweeper.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.SweeperApplication;
import com.qihoo.smarthome.sweeper.cache.XCCacheManager;
import com.qihoo.smarthome.sweeper.entity.ChargingPile;
import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.entity.SweepAreaList;
import com.qihoo.smarthome.sweeper.entity.SweepRecordData;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.layer.ChargingPileInfo;
import com.qihoo.smarthome.sweeper.map.layer.MapLayer;
import com.qihoo.smarthome.sweeper.map.layer.RoomLayer;
import com.qihoo.smarthome.sweeper.map.layer.SweepAreaLayer;
import com.qihoo.smarthome.sweeper.map.layer.VirtualWallLayer;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts a map on a MapManager: the map cells, the path, the charging pile, the robot, the rooms,
 * the sweep areas, the forbid areas and walls. It switches the layers for total, room and area
 * sweeping and draws maps into pictures. Map cells (MapInfo.data) are 5 cm wide; value 0 is
 * unknown, 1 a wall, others floor (3 already swept).
 */
public class MapPresenter {

    /** Rooms made for a map that came without any. */
    public interface OnSmartAreaCreatedListener {
        void onSmartAreaCreated(MapInfo mapInfo, SweepAreaList sweepAreaList);
    }

    /** A switch of the map screen (track, cleaned area, options) that can be disabled. */
    public static class Toggle {
        private boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** Points along the path, by share of its length in points. */
    public class PathProvider {
        /**
         * With an empty path this falls back to the robot position, even if none has been set yet.
         */
        public PointF getPointAt(float rate) {
            if (path.isEmpty()) {
                return new PointF(posX, posY);
            }
            // The rate is mapped onto the point indices and clamped. For 11 points, rate 0.34
            // gives round(3.4) = index 3, and rates outside 0..1 give the first or last point.
            int index = Math.max(0, Math.min(path.size() - 1, Math.round(rate * (path.size() - 1))));
            float[] point = path.get(index);
            return new PointF(point[0], point[1]);
        }
    }

    /**
     * One cell is 5 cm by 5 cm, so 0.0025 square metres.
     */
    private static final float CELL_SQUARE_METRES = 0.05f * 0.05f;

    private final String sn;
    private final SweeperListener listener;
    private final MapManager manager;
    private final RoomLayer roomLayer;
    private final SweepAreaLayer sweepAreaLayer;
    private final VirtualWallLayer virtualWallLayer;
    /**
     * The cell-and-path layer is added first and the marker layer last, matching DrawLayer's
     * description of cells below the rooms and areas and markers above them.
     */
    private final DrawLayer mapLayer = new DrawLayer(false);
    private final DrawLayer markerLayer = new DrawLayer(true);
    private final ChargingPileInfo chargingPile = new ChargingPileInfo();
    private final Toggle options = new Toggle();
    private final Toggle trackToggle = new Toggle();
    private final Toggle cleanToggle = new Toggle();
    /**
     * Main-looper handler for deferred loads. stop clears everything posted on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Clean ids for which default rooms have already been offered, so each id is offered once per
     * presenter.
     */
    private final Set<String> createdSmartAreas = new HashSet<>();
    private final com.qihoo.smarthome.sweeper.state.SweeperListener stateListener =
            new com.qihoo.smarthome.sweeper.state.SweeperListener() {
                @Override
                public void onChanged() {
                    updateFromState();
                }
            };

    private MapInfo mapInfo;
    private Bitmap mapBitmap;
    /**
     * Count of known cells that are not walls, filled by decodeMap and used for the area estimate
     * and the empty check.
     */
    private int floorCells;
    /**
     * Each entry is an x, y pair in map cell coordinates.
     */
    private List<float[]> path = new ArrayList<>();
    private float posX;
    private float posY;
    private float heading;
    private boolean hasPosition = false;
    private boolean warning = false;
    private boolean remoteControl = false;
    /**
     * Flipped by each setMarkerSize call and cleared by pauseMap. While set, the robot is drawn at
     * 85% size.
     */
    private boolean pulse = false;
    private int markerSize = 36;
    private RectF smartForbidArea;
    private int sweepMethod = 0;
    private boolean autoLoad = false;
    private boolean started = false;
    /**
     * Lets the first shown map trigger onMapLoaded and every later one onMapUpdated.
     */
    private boolean mapLoadedReported = false;
    private OnSmartAreaCreatedListener smartAreaCreatedListener;

    public MapPresenter(String sn, SweeperListener listener) {
        this.sn = sn;
        this.listener = listener;
        // The listener's manager is shared when it has one; otherwise the presenter owns a new
        // one.
        MapManager m = listener == null ? null : listener.getMapManager();
        this.manager = m != null ? m : new MapManager();
        roomLayer = new RoomLayer(manager);
        sweepAreaLayer = new SweepAreaLayer(manager);
        virtualWallLayer = new VirtualWallLayer(manager);
        manager.addLayer(mapLayer);
        manager.addLayer(roomLayer);
        manager.addLayer(sweepAreaLayer);
        manager.addLayer(virtualWallLayer);
        manager.addLayer(markerLayer);
        // Starts in total mode, with rooms and areas hidden.
        setTotalMode();
    }

    /** With auto load, start shows the map known from before. */
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void start() {
        // The flag keeps repeated start calls from adding the state listener twice.
        if (!started) {
            started = true;
            com.qihoo.smarthome.sweeper.state.SweeperController.getInstance(sn).addListener(stateListener);
            updateFromState();
            if (autoLoad) {
                // Posted, so the load runs after start returns; a stop before it runs cancels it.
                handler.post(this::loadMap);
            }
        }
    }

    public void stop() {
        if (started) {
            started = false;
            com.qihoo.smarthome.sweeper.state.SweeperController.getInstance(sn).removeListener(stateListener);
        }
        // Runs even when not started, so a pending load is always dropped.
        handler.removeCallbacksAndMessages(null);
    }

    /** Shows the map known from before (the device's cache, else the saved one). */
    public void loadMap() {
        // The device's in-memory map comes first, then the one saved on disk by setMapInfo.
        MapInfo known = com.qihoo.smarthome.sweeper.state.SweeperController.getInstance(sn).getMapInfo();
        if (known == null) {
            known = getCachedMapInfo();
        }
        // Only fills an empty screen; a map already shown is never replaced here.
        if (known != null && mapInfo == null) {
            setMapInfo(known);
        }
    }

    /** Shows the map of a finished sweep. */
    public void loadRecord(SweepRecordData record) {
        if (record != null) {
            showMap(record);
        }
    }

    public MapManager getMapManager() {
        return manager;
    }

    /** The manager that holds the error state of a chosen stored map (the same map). */
    public MapManager getErrorMapManager() {
        return manager;
    }

    public MapInfo getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(MapInfo mapInfo) {
        if (mapInfo == null) {
            return;
        }
        // Saved per device serial, so loadMap and getCachedMapInfo can find it later.
        XCCacheManager.getInstance(SweeperApplication.getInstance()).putObject(sn + "_mapInfo", mapInfo);
        showMap(mapInfo);
        // Default rooms are offered only for a map with floor, no rooms and a non-empty clean id.
        // createdSmartAreas.add is tested last, so an id is recorded only when the other checks
        // pass, and a repeated id returns false.
        if (smartAreaCreatedListener != null && mapInfo.getSmartArea() == null && !isMapEmpty()
                && !TextUtils.isEmpty(mapInfo.getCleanId()) && createdSmartAreas.add(mapInfo.getCleanId())) {
            String[] titles = SweeperApplication.getInstance().getResources().getStringArray(R.array.room_title);
            smartAreaCreatedListener.onSmartAreaCreated(mapInfo, createDefaultRooms(mapInfo, titles));
        }
    }

    private void showMap(MapInfo info) {
        // Maps are told apart by id. A new id always replaces the rooms, even during editing.
        boolean mapChanged = mapInfo == null || mapInfo.getMapId() != info.getMapId();
        mapInfo = info;
        decodeMap(info);
        manager.setContentRect(new RectF(0, 0, info.getWidth(), info.getHeight()));
        // For the same map, rooms, walls and areas being edited keep the user's changes instead of
        // the incoming copies.
        if (mapChanged || !roomLayer.isEditing()) {
            roomLayer.setSweepAreaList(info.getSmartArea());
        }
        if (!virtualWallLayer.isEditing()) {
            virtualWallLayer.setForbidAreas(info.getForbid());
        }
        if (!sweepAreaLayer.isEditing()) {
            sweepAreaLayer.setAreas(info.getAreas());
        }
        sweepAreaLayer.setDataLoaded(true);
        // A smart forbid rectangle belongs to the previous display and is dropped on every map.
        smartForbidArea = null;
        // The path is copied, so later setPath appends do not change the MapInfo's list. A map
        // without points keeps the current path.
        if (info.getPosArray() != null && !info.getPosArray().isEmpty()) {
            path = new ArrayList<>(info.getPosArray());
        }
        manager.invalidate();
        listener.onMapRectChanged(null);
        if (!mapLoadedReported) {
            mapLoadedReported = true;
            listener.onMapLoaded();
        } else {
            listener.onMapUpdated();
        }
    }

    private void decodeMap(MapInfo info) {
        // Cleared first, so a map with no size, no data or bad Base64 shows no cells and counts as
        // empty.
        mapBitmap = null;
        floorCells = 0;
        int w = info.getWidth();
        int h = info.getHeight();
        if (w <= 0 || h <= 0 || TextUtils.isEmpty(info.getData())) {
            return;
        }
        byte[] cells;
        try {
            cells = Base64.decode(info.getData(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Logger.error("map data: " + e);
            return;
        }
        int[] pixels = new int[w * h];
        // Stops at the shorter of the bitmap and the data. Cells with value 0 and missing cells
        // stay transparent.
        for (int i = 0; i < pixels.length && i < cells.length; i++) {
            int cell = cells[i];
            if (cell == 0) {
                continue;
            }
            // Walls (1) are coloured but not counted, swept cells (3) get a lighter blue, and
            // every other value is floor.
            floorCells += cell == 1 ? 0 : 1;
            pixels[i] = cell == 1 ? 0xFF5F6B7A : cell == 3 ? 0xFF9CCBF0 : 0xFFDCEBF7;
        }
        mapBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public MapInfo getCachedMapInfo() {
        return XCCacheManager.getInstance(SweeperApplication.getInstance()).getObject(sn + "_mapInfo", MapInfo.class);
    }

    public PathInfo getCachedPath() {
        return XCCacheManager.getInstance(SweeperApplication.getInstance()).getObject(sn + "_pathInfo", PathInfo.class);
    }

    /** Charging pile from the device's cache. */
    void updateFromState() {
        ChargingPile pile = com.qihoo.smarthome.sweeper.state.SweeperController.getInstance(sn).getChargingPile();
        PointF position = pile == null ? null : new PointF(pile.getX(), pile.getY());
        PointF old = chargingPile.getPosition();
        // Changes on a null-to-value switch, a value-to-null switch or a moved pile. Only then is
        // the manager invalidated.
        if (position == null ? old != null : !position.equals(old)) {
            chargingPile.setPosition(position);
            manager.invalidate();
        }
    }

    // ---- path and robot ----

    public void setPath(PathInfo pathInfo) {
        if (pathInfo == null) {
            return;
        }
        XCCacheManager.getInstance(SweeperApplication.getInstance()).putObject(sn + "_pathInfo", pathInfo);
        setPath(pathInfo.getStartPos(), pathInfo.getPosArray());
    }

    /** Points from index startPos on; 0 starts the path again. */
    public void setPath(long startPos, List<float[]> points) {
        // startPos 0 or below restarts the path. With 10 points and startPos 6, points 0..5 are
        // kept and the new points follow. A startPos at or past the current size appends without
        // trimming.
        if (startPos <= 0) {
            path = new ArrayList<>();
        } else if (startPos < path.size()) {
            path = new ArrayList<>(path.subList(0, (int) startPos));
        }
        if (points != null) {
            path.addAll(points);
        }
        manager.invalidate();
        listener.onMapUpdated();
    }

    public PathProvider getPathProvider() {
        return new PathProvider();
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
        hasPosition = true;
        manager.invalidate();
    }

    /** Position and heading (degrees) reported while driven by remote control. */
    public void updateRobotPosition(float x, float y, float degrees) {
        // The heading is stored before setPosition, so its single invalidate redraws both.
        heading = degrees;
        setPosition(x, y);
    }

    public void setSweeperWarning(boolean warning) {
        if (this.warning != warning) {
            this.warning = warning;
            manager.invalidate();
        }
    }

    /** Marker diameter in pixels; each call while resumed also lets the marker pulse. */
    public void setMarkerSize(int px) {
        markerSize = px;
        // Calling repeatedly alternates the robot between full and 85% size, which produces the
        // pulse.
        pulse = !pulse;
        manager.invalidate();
    }

    /** Stops the marker pulse until the next setMarkerSize. */
    public void pauseMap() {
        pulse = false;
        manager.invalidate();
    }

    public void clearSelection() {
        sweepAreaLayer.setShapesSelected(false);
        virtualWallLayer.setShapesSelected(false);
        manager.invalidate();
    }

    public ChargingPileInfo getChargingPile() {
        return chargingPile;
    }

    public void setRemoteControlMode(boolean remoteControl) {
        this.remoteControl = remoteControl;
        manager.invalidate();
    }

    public Toggle getOptions() {
        return options;
    }

    public Toggle getTrackToggle() {
        return trackToggle;
    }

    public Toggle getCleanToggle() {
        return cleanToggle;
    }

    // ---- layers and modes ----

    public RoomLayer getRoomLayer() {
        return roomLayer;
    }

    public SweepAreaLayer getSweepAreaLayer() {
        return sweepAreaLayer;
    }

    public VirtualWallLayer getVirtualWallLayer() {
        return virtualWallLayer;
    }

    /** 0 total, 1 room, 2 area. */
    public int getSweepMethod() {
        return sweepMethod;
    }

    public void setTotalMode() {
        showLayers(0, false, false);
    }

    public void setRoomMode() {
        showLayers(1, true, false);
    }

    public void setAreaMode() {
        showLayers(2, false, true);
    }

    /**
     * The same layers as area mode, with the area layer also enabled.
     */
    public void setAreaEditMode() {
        showLayers(2, false, true);
        sweepAreaLayer.setEnabled(true);
    }

    /** The map as shared: rooms shown. */
    public void switchToSplitMode() {
        showLayers(sweepMethod, true, false);
    }

    /** The map as shared: map and path only. */
    public void switchToShareMode() {
        showLayers(sweepMethod, false, false);
    }

    public void switchToNormalMode() {
        // Restores the layers that belong to the current method: rooms for 1, areas for 2, none
        // for 0.
        showLayers(sweepMethod, sweepMethod == 1, sweepMethod == 2);
    }

    private void showLayers(int method, boolean rooms, boolean areas) {
        sweepMethod = method;
        roomLayer.setVisible(rooms);
        sweepAreaLayer.setVisible(areas);
        manager.invalidate();
    }

    public void setSmartArea(SweepAreaList sweepAreaList) {
        roomLayer.setSweepAreaList(sweepAreaList);
    }

    public void setOnSmartAreaCreatedListener(OnSmartAreaCreatedListener listener) {
        this.smartAreaCreatedListener = listener;
    }

    /** One room over the known part of the map, named by the first title. */
    public SweepAreaList createDefaultRooms(MapInfo info, String[] titles) {
        RectF bounds = floorBounds(info);
        JsonObject room = new JsonObject();
        room.addProperty("id", 1);
        String title = titles != null && titles.length > 0 ? titles[0] : "";
        // Names are stored Base64-encoded, using the title's bytes in the platform charset.
        room.addProperty("name", Base64.encodeToString(title.getBytes(), Base64.NO_WRAP));
        JsonArray rect = new JsonArray();
        rect.add(bounds.left);
        rect.add(bounds.top);
        rect.add(bounds.right);
        rect.add(bounds.bottom);
        room.add("rect", rect);
        JsonArray value = new JsonArray();
        value.add(room);
        JsonObject list = new JsonObject();
        list.add("value", value);
        list.add("activeIds", new JsonArray());
        list.addProperty("autoOrder", true);
        // Built as JSON and parsed, so SweepAreaList is filled by its own Gson mapping. The room
        // rect is in cell units, activeIds is empty and autoOrder is true.
        return gson.fromJson(list, SweepAreaList.class);
    }

    /** The rooms to keep for a map that grew after a sweep: those the map brings. */
    public SweepAreaList extendSmartArea(MapInfo info) {
        return info == null ? null : info.getSmartArea();
    }

    /**
     * Smallest cell rectangle holding every non-zero cell. With width 4, index 9 is x 1, y 2,
     * giving (1, 2, 2, 3). Without known cells it is the whole map.
     */
    private RectF floorBounds(MapInfo info) {
        RectF bounds = new RectF(0, 0, info.getWidth(), info.getHeight());
        byte[] cells = TextUtils.isEmpty(info.getData()) ? new byte[0] : Base64.decode(info.getData(), Base64.DEFAULT);
        RectF known = null;
        for (int i = 0; i < cells.length && info.getWidth() > 0; i++) {
            if (cells[i] != 0) {
                int x = i % info.getWidth();
                int y = i / info.getWidth();
                if (known == null) {
                    known = new RectF(x, y, x + 1, y + 1);
                } else {
                    known.union(x, y, x + 1, y + 1);
                }
            }
        }
        return known != null ? known : bounds;
    }

    public void setSmartForbidArea(RectF rect) {
        smartForbidArea = rect;
        manager.invalidate();
    }

    public void clearSmartForbidArea() {
        smartForbidArea = null;
        manager.invalidate();
    }

    /** Known floor in square metres (0 without a map). */
    public int getEstimatedArea() {
        // 4000 floor cells × 0.0025 = 10 square metres, rounded to the nearest whole metre.
        return Math.round(floorCells * CELL_SQUARE_METRES);
    }

    public boolean isMapEmpty() {
        // A map with only walls and unknown cells also counts as empty.
        return mapBitmap == null || floorCells == 0;
    }

    // ---- pictures ----

    /**
     * The map with the path (pathInfo, else the map's own), fitted into w x h, for lists and sharing.
     * Callers pass -1 as the last argument (no room marked).
     */
    public Picture createPicture(int w, int h, MapInfo info, PathInfo pathInfo, int roomId) {
        // The shown map, bitmap, floor count and path are saved, replaced for the recording and
        // restored afterwards, so the displayed map is unchanged after the call.
        MapInfo oldInfo = mapInfo;
        Bitmap oldBitmap = mapBitmap;
        int oldFloor = floorCells;
        List<float[]> oldPath = path;
        decodeMap(info);
        path = pathInfo != null && pathInfo.getPosArray() != null ? pathInfo.getPosArray()
                : info.getPosArray() != null ? info.getPosArray() : new ArrayList<>();
        Picture picture = new Picture();
        // Recording needs a size of at least 1 by 1.
        Canvas canvas = picture.beginRecording(Math.max(w, 1), Math.max(h, 1));
        if (info.getWidth() > 0 && info.getHeight() > 0) {
            // Fits the whole map and centres it. A 400 by 100 map in a 200 by 100 picture gets
            // scale min(0.5, 1) = 0.5, is drawn 200 by 50 and is shifted down by 25.
            float scale = Math.min(w / (float) info.getWidth(), h / (float) info.getHeight());
            canvas.translate((w - info.getWidth() * scale) / 2, (h - info.getHeight() * scale) / 2);
            canvas.scale(scale, scale);
            mapLayer.drawMap(canvas, scale);
        }
        picture.endRecording();
        mapInfo = oldInfo;
        mapBitmap = oldBitmap;
        floorCells = oldFloor;
        path = oldPath;
        return picture;
    }

    /**
     * The map cells and path (below the rooms and areas), or the markers (above them).
     */
    private class DrawLayer implements MapLayer {
        private final boolean markers;
        private final Paint bitmapPaint = new Paint();
        private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DrawLayer(boolean markers) {
            this.markers = markers;
            pathPaint.setStyle(Paint.Style.STROKE);
            pathPaint.setColor(0xFF2F80ED);
        }

        @Override
        public void draw(Canvas canvas, MapManager m) {
            // The scale has a floor so the divisions by scale below stay finite.
            float scale = Math.max(m.getScale(), 0.01f);
            if (markers) {
                drawMarkers(canvas, scale);
            } else {
                drawMap(canvas, scale);
            }
        }

        void drawMap(Canvas canvas, float scale) {
            if (mapBitmap != null) {
                canvas.drawBitmap(mapBitmap, 0, 0, bitmapPaint);
            }
            if (path.size() > 1) {
                Path line = new Path();
                line.moveTo(path.get(0)[0], path.get(0)[1]);
                for (int i = 1; i < path.size(); i++) {
                    line.lineTo(path.get(i)[0], path.get(i)[1]);
                }
                // The width is in map units, so the line stays 2 pixels wide at any zoom.
                pathPaint.setStrokeWidth(2 / scale);
                canvas.drawPath(line, pathPaint);
            }
        }

        void drawMarkers(Canvas canvas, float scale) {
            if (smartForbidArea != null) {
                markerPaint.setColor(0x66E53935);
                canvas.drawRect(smartForbidArea, markerPaint);
            }
            if (chargingPile.exists()) {
                PointF p = chargingPile.getPosition();
                // The pile square is two thirds of markerSize on screen, half that on each side of
                // its centre.
                float half = markerSize / 3f / scale;
                markerPaint.setColor(0xFF43A047);
                canvas.drawRect(p.x - half, p.y - half, p.x + half, p.y + half, markerPaint);
            }
            if (hasPosition) {
                float radius = markerSize / 2f / scale * (pulse ? 0.85f : 1f);
                markerPaint.setColor(warning ? 0xFFE53935 : 0xFF1565C0);
                canvas.drawCircle(posX, posY, radius, markerPaint);
                if (remoteControl) {
                    double rad = Math.toRadians(heading);
                    markerPaint.setStrokeWidth(2 / scale);
                    // y is subtracted because screen y grows downwards: 0 degrees points right and
                    // 90 points up, with a line twice the marker radius long.
                    canvas.drawLine(posX, posY, posX + (float) Math.cos(rad) * radius * 2,
                            posY - (float) Math.sin(rad) * radius * 2, markerPaint);
                }
            }
        }
    }
}
