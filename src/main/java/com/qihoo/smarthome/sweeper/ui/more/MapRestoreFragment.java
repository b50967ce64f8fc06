/*
 * Detail screen for one backup map, opened from the backup list. onCreate takes the backup map and
 * its record from MapListFragment.lastBackupItem and clears that slot, so each handoff is used
 * once. The presenter starts in onViewCreated, loads the record when the map is ready, and
 * onMapLoaded then draws the path and moves the position to its last point. The apply button asks
 * for confirmation and then returns the cleanId and backup map to the host as RESULT_OK before
 * closing it.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.common.AlertDialogFragment;
import com.qihoo.smarthome.sweeper.entity.BackupMap;
import com.qihoo.smarthome.sweeper.entity.SweepRecordData;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.map.HistoryMapCallback;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.MapView;
import com.qihoo.smarthome.sweeper.controller.MapPresenter;
import com.qihoo.smarthome.sweeper.controller.SweeperListener;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper2.R;

import java.util.List;

public class MapRestoreFragment extends SweeperFragment implements View.OnClickListener,
    SweeperListener,
    HistoryMapCallback {

    private MapPresenter mapPresenter;

    private BackupMap backupMap;

    private MapManager mapManager = new MapManager();

    private MapView mapView;

    private TextView applyButton;

    private SweepRecordData record;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no handed-off item, for example after the fragment is recreated, backupMap and
        // record stay null and the apply button does nothing.
        if (MapListFragment.lastBackupItem != null) {
            this.backupMap = MapListFragment.lastBackupItem.getBackupMap();
            this.record = MapListFragment.lastBackupItem.getRecord();
            // Cleared so that a later opening of this screen cannot reuse the same item.
            MapListFragment.lastBackupItem = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_restore, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        this.mapPresenter = new MapPresenter(this.deviceSn, this);
        this.mapPresenter.start();
        Sweeper sweeper = SweeperController.querySweeper(deviceSn);
        if (sweeper != null) {
            // On the C60 model, both the track and clean toggles are disabled.
            if (TextUtils.equals(sweeper.getModel(), "C60")) {
                this.mapPresenter.getTrackToggle().setEnabled(false);
                this.mapPresenter.getCleanToggle().setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.postInvalidate();
    }

    @Override
    public void onDestroyView() {
        this.mapPresenter.stop();
        super.onDestroyView();
    }

    private void initViews(View view) {
        view.findViewById(R.id.button_back).setOnClickListener(this);

        TextView sweeperTextView = (TextView) view.findViewById(R.id.text_sweeper_name);
        sweeperTextView.setText(R.string.map_detail);

        this.mapView = (MapView) view.findViewById(R.id.view_sweeper_map);
        // The view and getMapManager share this one MapManager instance, so the presenter and the
        // view act on the same map state.
        this.mapView.setMapManager(mapManager);
        this.mapView.setOnMapListener(this);

        this.applyButton = (TextView) view.findViewById(R.id.button_apply);
        this.applyButton.setOnClickListener(this);
    }

    @Override
    public MapManager getMapManager() {
        return mapManager;
    }

    @Override
    public void onMapLoaded() {
        if (this.record != null) {
            List<float[]> points = record.getPosArray();
            // A path needs at least two points; with five points, lastIndex is 4 and the position
            // moves to that point's x and y, while zero or one point draws nothing.
            if (points != null && points.size() > 1) {
                int lastIndex = points.size() - 1;
                float[] last = points.get(lastIndex);
                this.mapPresenter.setPath(0L, points);
                this.mapPresenter.setPosition(last[0], last[1]);
            }
        }
    }

    @Override
    public void onMapReady() {
        this.mapPresenter.loadRecord(this.record);
    }

    @Override
    public void onMapReset() {
        this.mapView.reset();
    }

    @Override
    public void onMapRectChanged(Rect userRect) {
        this.mapView.setRect(userRect);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finishHostActivity();
                break;
            case R.id.button_apply:
                // Without a backup map, no dialog appears and the tap has no effect.
                if (backupMap != null) {
                    AlertDialogFragment dialog = new AlertDialogFragment();
                    dialog.setMessage(getStringOrEmpty(R.string.restore_map_override_this_map));
                    dialog.setCancelText(getStringOrEmpty(R.string.cancel));
                    dialog.setConfirmText(getStringOrEmpty(R.string.confirm));
                    dialog.setActionListener(new AlertDialogFragment.ActionListener() {

                        @Override
                        public void onConfirm(DialogFragment dialog) {
                            Intent intent = new Intent();
                            // record is read here without a check; it was taken from the same
                            // handed-off item as backupMap, which was checked before the dialog
                            // was shown.
                            intent.putExtra("cleanId", record.getCleanId());
                            intent.putExtra("bakupmap", backupMap);
                            // The result is set before the host finishes so that the caller
                            // receives it; the dialog is then dismissed allowing state loss, since
                            // the host is already finishing.
                            setResult(Activity.RESULT_OK, intent);
                            finishHostActivity();
                            dialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onCancel(DialogFragment dialog) {
                            dialog.dismissAllowingStateLoss();
                        }

                        @Override
                        public void onDialogDismissed(DialogInterface dialog) {

                        }
                    });
                    dialog.show(getChildFragmentManager(), "alert_backup_map_dialog");
                }
                break;
        }
    }

}
