/*
 * A slide-in chooser of three ModeButtons for water volume, stored as 1 to 3, so button i stands
 * for volume i + 1 and 0 means none is selected. Unlike the suction menu, a tap selects at once
 * and then passes the tapped button to the OnItemClickListener. The caller reads the new value
 * with getWater.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;

import com.qihoo.smarthome.sweeper2.R;

/**
 * Slide-in choice of the water volume: 1 low, 2 middle, 3 high.
 */
public class WaterVolumePanel extends PanelAnimator implements View.OnClickListener {

    private final ModeButton[] buttons = new ModeButton[3];
    private final ControlButtonBase.OnItemClickListener listener;
    /**
     * 0 until set. It matches no button, so none shows as selected.
     */
    private int water = 0;

    public WaterVolumePanel(View root, ControlButtonBase.OnItemClickListener listener) {
        this.listener = listener;
        bind(root);
        buttons[0] = new ModeButton(root.findViewById(R.id.layout_water_low), R.drawable.icon_water_volume_low,
                R.string.title_water_volume_low, R.string.desc_water_volume_low);
        buttons[1] = new ModeButton(root.findViewById(R.id.layout_water_middle), R.drawable.icon_water_volume_middle,
                R.string.title_water_volume_middle, R.string.desc_water_volume_middle);
        buttons[2] = new ModeButton(root.findViewById(R.id.layout_water_high), R.drawable.icon_water_volume_high,
                R.string.title_water_volume_high, R.string.desc_water_volume_high);
        for (ModeButton button : buttons) {
            button.getRootView().setOnClickListener(this);
        }
    }

    public int getWater() {
        return water;
    }

    public void setWater(int water) {
        this.water = water;
        for (int i = 0; i < buttons.length; i++) {
            // Index i stands for volume i + 1: setWater(2) selects the middle button, and any
            // value outside 1 to 3 selects none.
            buttons[i].setSelected(i + 1 == water);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < buttons.length; i++) {
            if (v == buttons[i].getRootView()) {
                // The selection is updated before the listener runs, so getWater already returns
                // the tapped value inside the callback.
                setWater(i + 1);
                listener.onItemClick(buttons[i]);
            }
        }
    }
}
