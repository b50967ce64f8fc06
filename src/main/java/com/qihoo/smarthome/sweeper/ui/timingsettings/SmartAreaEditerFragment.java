/*
 * Passes back, unchanged, the rooms of the map the caller supplied. onCreate reads the map, and
 * the OK button puts its smart area into the result before closing. If the map or its smart area
 * is missing, the page closes without setting a result.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.ui.BaseTitleFragment;
import com.qihoo.smarthome.sweeper2.R;

/**
 * Confirms the rooms the robot found on the map (page "smart_area_editer", argument "map"). OK
 * returns RESULT_OK with the map's SweepAreaList in "data".
 */
public class SmartAreaEditerFragment extends BaseTitleFragment implements View.OnClickListener {

    private MapInfo mapInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing arguments leave mapInfo null, and onClick treats that like a map without
            // rooms.
            mapInfo = (MapInfo) getArguments().getSerializable("map");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_area_editer, container, false);
        setupTitleBar(view, getString(R.string.smart_area), false);
        view.findViewById(R.id.btn_set_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mapInfo != null && mapInfo.getSmartArea() != null) {
            Intent intent = new Intent();
            intent.putExtra("data", mapInfo.getSmartArea());
            setResult(Activity.RESULT_OK, intent);
        }
        finishHostActivity();
    }
}
