/*
 * Lets the user pick a timer's cleaning scope on a live map. onCreate reads the timer and derives
 * the starting type. onCreateView builds three mode checkboxes, the add-area button and OK.
 * onViewCreated creates the MapPresenter, hooks room taps, area touches and area changes to this
 * class, starts loading and checks the starting mode. sweepType is the shared state: mode changes
 * set it and switch the presenter's mode, and onConfirm reads it to decide which selection goes
 * into the timer.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.controller.MapPresenter;
import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.entity.SweepArea;
import com.qihoo.smarthome.sweeper.entity.SweepAreaList;
import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.MapView;
import com.qihoo.smarthome.sweeper.map.layer.BaseLayer;
import com.qihoo.smarthome.sweeper.map.layer.EditableLayer;
import com.qihoo.smarthome.sweeper.map.layer.MapLayer;
import com.qihoo.smarthome.sweeper.map.shape.Shape;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper.ui.panels.ControlButtonBase;
import com.qihoo.smarthome.sweeper2.R;

import java.util.List;

/**
 * Chooses what a timer cleans (page "select_sweep_area", arguments "sn" and the timer in "data"):
 * the whole home, rooms tapped on the map, or areas drawn on it. OK returns RESULT_OK with the
 * timer in "data".
 */
public class SelectSweepAreaFragment extends SweeperFragment {

    private final MapManager mapManager = new MapManager();
    private MapPresenter presenter;
    private MapView mapView;
    private View addAreaButton;
    private SweepStrategy strategy;
    /**
     * Indexed by sweep type, so modeItems[sweepType] is always the checkbox of the current type.
     */
    private final ModeItem[] modeItems = new ModeItem[3];
    private int sweepType = 0;

    /**
     * A checkbox standing for one sweep type (0 whole home, 1 rooms, 2 areas).
     */
    static class ModeItem extends ControlButtonBase {
        final int type;
        final CheckBox checkBox;

        ModeItem(View root, int type, OnCheckedChangeListener listener) {
            super(root);
            this.type = type;
            checkBox = (CheckBox) root;
            // The listener receives this item instead of the bare CheckBox, so onModeChecked can
            // read its type.
            checkBox.setOnCheckedChangeListener((button, checked) -> listener.onCheckedChanged(this, checked));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing timer give a new SweepStrategy.
        strategy = getArguments() == null ? null : (SweepStrategy) getArguments().getSerializable("data");
        if (strategy == null) {
            strategy = new SweepStrategy();
        }
        // A timer that reports both room and area sweep starts as rooms. Any other timer starts as
        // whole home.
        sweepType = strategy.isRoomSweep() ? 1 : strategy.isAreaSweep() ? 2 : 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_sweep_area, container, false);
        setupTitleBar(view, getString(R.string.sweep_area_setting), false);
        mapView = view.findViewById(R.id.view_sweeper_map);
        mapView.setMapManager(mapManager);
        modeItems[0] = new ModeItem(view.findViewById(R.id.check_sweep_all), 0, SweepAreaModeCallback.create(this));
        modeItems[1] = new ModeItem(view.findViewById(R.id.check_sweep_rooms), 1, SweepAreaModeCallback.create(this));
        modeItems[2] = new ModeItem(view.findViewById(R.id.check_sweep_areas), 2, SweepAreaModeCallback.create(this));
        addAreaButton = view.findViewById(R.id.text_add_area);
        addAreaButton.setOnClickListener(v -> {
            // The area is placed using the map view's current size. presenter is already set,
            // because onViewCreated runs before any click can arrive.
            presenter.getSweepAreaLayer().addArea(mapView.getWidth(), mapView.getHeight());
            mapView.postInvalidate();
        });
        view.findViewById(R.id.btn_set_ok).setOnClickListener(v -> onConfirm());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new MapPresenter(deviceSn, this);
        presenter.getRoomLayer().setOnShapeClickListener(SweepAreaShapeCallback.create(this));
        presenter.getSweepAreaLayer().setOnTouchDownListener(SweepAreaTouchDownCallback.getInstance());
        presenter.getSweepAreaLayer().setOnShapeChangedListener(SweepAreaChangeCallback.getInstance());
        // With auto-load on, the presenter fetches the map itself; onMapLoaded then centers it.
        presenter.setAutoLoad(true);
        presenter.start();
        // Checking the box fires onModeChecked, which unchecks the others and calls showMode. If
        // the box was already checked, no change event fires, so showMode is also called directly.
        modeItems[sweepType].checkBox.setChecked(true);
        showMode(sweepType);
    }

    @Override
    public void onDestroyView() {
        presenter.stop();
        super.onDestroyView();
    }

    @Override
    public MapManager getMapManager() {
        return mapManager;
    }

    @Override
    public void onMapLoaded() {
        mapView.moveToCenter();
        mapView.postInvalidate();
    }

    @Override
    public void onMapUpdated() {
        mapView.postInvalidate();
    }

    /**
     * The items act as one radio group: checking one unchecks the others, and the checked one
     * cannot be unchecked by itself.
     */
    void onModeChecked(ControlButtonBase button, boolean isChecked) {
        ModeItem item = (ModeItem) button;
        // An uncheck of the current type means the user tapped the checked box, and re-checking it
        // keeps one box on. Unchecks of other boxes, fired by the loop below, are ignored.
        if (!isChecked) {
            if (item.type == sweepType) {
                item.checkBox.setChecked(true);
            }
            return;
        }
        // sweepType is set before the loop, so the uncheck events the loop fires for the other
        // boxes fall into the ignore branch instead of re-checking them.
        sweepType = item.type;
        for (ModeItem other : modeItems) {
            if (other != item) {
                other.checkBox.setChecked(false);
            }
        }
        showMode(sweepType);
    }

    private void showMode(int type) {
        // Skipped until onViewCreated has made the presenter; onViewCreated then calls showMode
        // itself.
        if (presenter == null) {
            return;
        }
        if (type == 1) {
            presenter.setRoomMode();
        } else if (type == 2) {
            presenter.setAreaEditMode();
        } else {
            presenter.setTotalMode();
        }
        addAreaButton.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        mapView.postInvalidate();
    }

    /**
     * A tapped room is switched in or out of the timer.
     */
    void onShapeClick(MapLayer layer, Shape shape) {
        // Only taps on the room layer toggle anything; taps on other layers are ignored.
        if (layer == presenter.getRoomLayer()) {
            presenter.getRoomLayer().toggleRoom(shape);
            mapView.postInvalidate();
        }
    }

    /**
     * A touch on an area selects it for moving and resizing.
     */
    static void onShapeSelected(MapLayer layer, Shape shape) {
        // Static because it needs no fragment state. Only editable layers can hold a selection.
        if (layer instanceof EditableLayer) {
            ((EditableLayer) layer).selectShape(shape);
        }
    }

    static void onShapeChanged(MapLayer layer, Shape shape) {
        Logger.debug("onShapeChanged(layer=" + layer + ", shape=" + shape + ")");
        if (layer instanceof BaseLayer) {
            ((BaseLayer) layer).refresh();
        }
    }

    private void onConfirm() {
        MapInfo mapInfo = presenter.getMapInfo();
        List<Integer> roomIds = null;
        List<SweepArea> areas = null;
        // Only the selection of the current type is read. The other one stays null, so the timer
        // drops any earlier choice of the other kind.
        if (sweepType == 1) {
            SweepAreaList rooms = presenter.getRoomLayer().getSweepAreaList();
            roomIds = rooms == null ? null : rooms.getActiveIds();
        } else if (sweepType == 2) {
            areas = presenter.getSweepAreaLayer().getAreas();
        }
        // Room or area mode needs a loaded map and a non-empty selection; otherwise a tip shows
        // and the page stays. Example: area mode with nothing drawn gives roomIds null and areas
        // empty, so the tip shows. Whole-home mode always passes, even without a map.
        if (sweepType != 0 && (mapInfo == null || (roomIds == null || roomIds.isEmpty()) && (areas == null || areas.isEmpty()))) {
            ToastUtil.show(getContext(), R.string.select_sweep_area_tips, Toast.LENGTH_SHORT);
            return;
        }
        strategy.setSweepType(sweepType);
        // -1 is stored when no map has loaded, which only whole-home mode can reach.
        strategy.setMapId(mapInfo == null ? -1 : mapInfo.getMapId());
        strategy.setRoomIds(roomIds);
        strategy.setAreas(areas);
        Intent intent = new Intent();
        intent.putExtra("data", strategy);
        setResult(Activity.RESULT_OK, intent);
        finishHostActivity();
    }
}
