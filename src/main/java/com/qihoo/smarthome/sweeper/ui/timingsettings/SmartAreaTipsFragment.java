package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.smarthome.sweeper.ui.BaseTitleFragment;
import com.qihoo.smarthome.sweeper2.R;

/**
 * Tells how the robot divides a saved map into rooms (page "smart_area_tips"), shown while no map
 * with rooms exists yet.
 */
public class SmartAreaTipsFragment extends BaseTitleFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smart_area_tips, container, false);
        setupTitleBar(view, getString(R.string.smart_area), false);
        return view;
    }
}
