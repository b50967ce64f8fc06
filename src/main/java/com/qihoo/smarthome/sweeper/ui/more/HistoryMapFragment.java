/*
 * Shows the path of one sweep record. The record comes in as a Serializable argument, and a
 * MapPresenter created after the view drives a MapView that shares this fragment's MapManager. The
 * map calls back into onMapReady, which loads the record, and then into onMapLoaded, which draws
 * the path and puts the robot at its end. The subclass for video reuses this flow.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.smarthome.sweeper.controller.MapPresenter;
import com.qihoo.smarthome.sweeper.controller.SweeperListener;
import com.qihoo.smarthome.sweeper.entity.SweepRecordData;
import com.qihoo.smarthome.sweeper.entity.SweepRecordItem;
import com.qihoo.smarthome.sweeper.map.HistoryMapCallback;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.MapView;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper2.R;

import java.util.List;

/**
 * One sweep record on the map (page "history_map", args sn and record): its path and where the
 * robot ended. The plus button turns the record into a video (page "history_map_video").
 */
public class HistoryMapFragment extends SweeperFragment implements SweeperListener, HistoryMapCallback {

    protected MapView mapView;

    /**
     * Draws the map into a canvas; the video frames are drawn with it.
     */
    protected View mapRenderer;

    protected String sweepId;

    protected MapPresenter mapPresenter;

    private SweepRecordData record;

    private final MapManager mapManager = new MapManager();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "record" argument, sweepId and record stay null, and onMapReady passes null to
        // loadRecord.
        SweepRecordItem item = getArguments() == null ? null : (SweepRecordItem) getArguments().getSerializable("record");
        if (item != null) {
            sweepId = item.getSweepId();
            record = item.getRecord();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history_map, container, false);
        // The last flag is true only for this class itself and false for subclasses.
        setupTitleBar(root, getString(R.string.sweep_record), getClass() == HistoryMapFragment.class);
        mapView = root.findViewById(R.id.view_sweeper_map);
        // mapRenderer points at the same view, so a subclass can draw it into its own canvas.
        mapRenderer = mapView;
        mapView.setMapManager(mapManager);
        mapView.setOnMapListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only between onViewCreated and onDestroyView, so map callbacks must
        // not arrive outside that window.
        mapPresenter = new MapPresenter(deviceSn, this);
        mapPresenter.start();
    }

    @Override
    public void onDestroyView() {
        mapPresenter.stop();
        super.onDestroyView();
    }

    @Override
    public void onPlusClick() {
        super.onPlusClick();
        // The video page is started with the same arguments and so receives the same sn and
        // record.
        FragmentsActivity.start(getContext(), "history_map_video", getArguments());
    }

    static void onHistoryMapAction(HistoryMapFragment fragment) {
        // postInvalidate also works when it is called off the main thread.
        fragment.mapView.postInvalidate();
    }

    @Override
    public MapManager getMapManager() {
        return mapManager;
    }

    @Override
    public void onMapReady() {
        // The record is loaded only once the map reports that it is ready.
        mapPresenter.loadRecord(record);
    }

    /**
     * The path is drawn and the robot put at its last point.
     */
    @Override
    public void onMapLoaded() {
        List<float[]> points = record == null ? null : record.getPosArray();
        // A path needs at least two points. For example, with five points the whole path is set
        // and the robot is placed at the fifth point's x (index 0) and y (index 1).
        if (points != null && points.size() > 1) {
            float[] last = points.get(points.size() - 1);
            mapPresenter.setPath(0L, points);
            mapPresenter.setPosition(last[0], last[1]);
        }
        // The map is redrawn even when there was no path to set.
        onHistoryMapAction(this);
    }

    @Override
    public void onMapReset() {
        mapView.reset();
    }

    @Override
    public void onMapRectChanged(Rect userRect) {
        mapView.setRect(userRect);
    }
}
