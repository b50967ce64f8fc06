/*
 * Shows a map preview of one cleaning record, with swept area, estimated area and cleaning time,
 * plus close and confirm buttons. show puts the SweepShareInfo in SweepShareHolder and passes only
 * sn as an argument. onCreate takes the record back from the holder and dismisses if there is
 * none. Once the view exists, loadData starts a MapPresenter built with this fragment. The
 * fragment, also set as the map view's listener, then handles the callbacks: onMapReady supplies
 * the map info and robot position, onMapCenter applies padding and sets the path once, and
 * onMapRectChanged with a null rect fills in the estimated area. Confirm runs the caller's
 * listener before dismissing.
 */
package com.qihoo.smarthome.sweeper.ui.dialog;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.common.log.CommonUtils;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.AreaUnits;
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment;
import com.qihoo.smarthome.sweeper.controller.MapPresenter;
import com.qihoo.smarthome.sweeper.controller.SweeperListener;
import com.qihoo.smarthome.sweeper.entity.SweepShareInfo;
import com.qihoo.smarthome.sweeper.map.HistoryMapCallback;
import com.qihoo.smarthome.sweeper.map.MapManager;
import com.qihoo.smarthome.sweeper.map.MapView;
import com.qihoo.smarthome.sweeper.ui.panels.StatValueView;
import com.qihoo.smarthome.sweeper.user.SweepShareHolder;
import com.qihoo.smarthome.sweeper2.R;

public class SmartAreaGuideDialogFragment extends BaseDialogFragment implements View.OnClickListener, SweeperListener, HistoryMapCallback {

    private String sn;

    /**
     * Taken from the holder in onCreate. While it is null, onViewCreated skips loading, so no
     * presenter exists.
     */
    private SweepShareInfo shareInfo;

    private ImageView closeView;
    private TextView goView;

    private StatValueView sweepAreaItem;
    private StatValueView estimateAreaItem;
    private StatValueView sweepTimeItem;

    /**
     * The single MapManager given to mapView and returned by getMapManager.
     */
    private MapManager mapManager = new MapManager();

    private MapView mapView;

    private MapPresenter presenter;

    /**
     * Makes the path get set only on the first onMapCenter; later calls only reapply the padding.
     */
    private boolean mapCentered = false;

    private OnConfirmListener confirmListener;

    /**
     * Stay zero until initPadding runs in onViewCreated, so an earlier onMapCenter would apply no
     * padding.
     */
    private float paddingLeft = 0f, paddingRight = 0f, paddingTop = 0f, paddingBottom = 0f;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        Bundle bundle = getArguments();
        // With no arguments the holder is not read at all, shareInfo stays null, and the dialog
        // dismisses below.
        if (bundle != null) {
            sn = bundle.getString("sn");
            shareInfo = SweepShareHolder.INSTANCE.getShareInfo();
            SweepShareHolder.INSTANCE.takeShareInfo();
        }
        if (shareInfo == null) {
            // As on the share-map screen: with no record there is nothing to draw, so the dialog closes at once.
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.fragment_smart_area_guide, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        closeView = view.findViewById(R.id.image_close);
        closeView.setOnClickListener(this);
        goView = view.findViewById(R.id.text_go);
        goView.setOnClickListener(this);

        mapView = view.findViewById(R.id.view_sweeper_map);
        mapView.setMapManager(mapManager);
        mapView.setOnMapListener(this);
        mapView.setEnabled(false);

        String areaUnit = AreaUnits.getAreaUnitSymbol(getContext());

        // Both area items use the unit symbol from AreaUnits, while the time item uses the fixed
        // label "min".
        sweepAreaItem = new StatValueView(view.findViewById(R.id.layout_sweep_area), getString(R.string.sweep_area), areaUnit);
        estimateAreaItem = new StatValueView(view.findViewById(R.id.layout_estimate_area), getString(R.string.estimate_the_area), areaUnit);
        sweepTimeItem = new StatValueView(view.findViewById(R.id.layout_sweep_time), getString(R.string.sweep_time), "min");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where onCreate already dismissed: no presenter is started and no values
        // are set.
        if (shareInfo == null) {
            return;
        }
        loadData();
        initPadding(getContext());
    }

    private void loadData() {
        presenter = new MapPresenter(sn, this);
        presenter.start();
        // The swept area is converted to the user's unit and truncated by the int cast, so a
        // converted value of 12.7 shows as "12".
        sweepAreaItem.setValue(String.valueOf((int) AreaUnits.convertArea(getContext(), shareInfo.getSweepArea())));
        sweepTimeItem.setValue(String.valueOf(shareInfo.getCleanTime()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_close:
                dismissAllowingStateLoss();
                break;

            case R.id.text_go:
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public MapManager getMapManager() {
        return mapManager;
    }

    private void initPadding(Context context) {
        // Sets 10 dp on every side, converted to pixels for this context.
        paddingLeft = paddingRight = CommonUtils.dipToPx(context, 10);
        paddingTop = CommonUtils.dipToPx(context, 10);
        paddingBottom = CommonUtils.dipToPx(context, 10);
    }

    @Override
    public void onMapReset() {

    }

    @Override
    public void onMapCenter() {
        Logger.error("onMapCenter()");
        // Padding is reapplied on every center event, not only the first one.
        mapView.setMapPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (!mapCentered) {
            mapCentered = true;
            // Path slot 0 receives the record's path, only once per dialog.
            presenter.setPath(0, shareInfo.getPath());
        }
    }

    @Override
    public void onMapRectChanged(Rect rect) {
        mapView.postInvalidate();
        // Every rect change triggers a redraw, but only a null rect recomputes the estimated area
        // from the presenter.
        if (rect == null) {
            int area = presenter.getEstimatedArea();
            // The estimated area gets the same unit conversion and int truncation as the swept
            // area.
            estimateAreaItem.setValue(String.valueOf((int)AreaUnits.convertArea(getContext(), area)));
        }
    }

    @Override
    public void onMapReady() {
        // Map info is set first, and the robot position is set only when the record has one.
        presenter.setMapInfo(shareInfo.getMapInfo());
        PointF pointF = shareInfo.getSweeperPos();
        if (pointF != null) {
            presenter.setPosition(pointF.x, pointF.y);
        }
    }

    /**
     * The listener is a plain field, not part of the arguments, so a fragment recreated by the
     * system has none and confirm then only dismisses.
     */
    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /** Hands the record through the holder, as ShareMapDialogFragment.showDialog does, before onCreate reads it. */
    public static void show(android.support.v4.app.FragmentManager fm, SweepShareInfo shareInfo, OnConfirmListener listener) {
        // The holder must hold the record before the fragment's onCreate runs, which happens after
        // show is called below.
        SweepShareHolder.INSTANCE.setShareInfo(shareInfo);
        Bundle args = new Bundle();
        args.putString("sn", shareInfo.getSn());
        SmartAreaGuideDialogFragment dialog = new SmartAreaGuideDialogFragment();
        dialog.setArguments(args);
        dialog.setOnConfirmListener(listener);
        dialog.show(fm, "dialog_smart_area_guide");
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
