/*
 * Manages three sweep-method tabs, of which exactly one is selected. One shared click listener
 * gets taps from all three and tells them apart by view id through isTotalTab, isRoomTab or
 * isAreaTab. A tap does not change the selection by itself; it moves only when selectTotal,
 * selectRoom or selectArea is called.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;

import com.qihoo.smarthome.sweeper2.R;

/**
 * The tabs total / room / area of the main screen. Taps go to the given listener, which asks
 * isTotalTab / isRoomTab / isAreaTab with the view id.
 */
public class SweepMethodBar extends ControlButtonBase {

    private final View totalTab;
    private final View roomTab;
    private final View areaTab;

    public SweepMethodBar(View root, View.OnClickListener listener) {
        super(root);
        totalTab = root.findViewById(R.id.tab_total_sweep);
        roomTab = root.findViewById(R.id.tab_room_sweep);
        areaTab = root.findViewById(R.id.tab_area_sweep);
        totalTab.setOnClickListener(listener);
        roomTab.setOnClickListener(listener);
        areaTab.setOnClickListener(listener);
    }

    /**
     * Sets all three flags in one pass so that only the given tab stays selected. A view that is
     * not one of the three would clear all of them.
     */
    private void select(View tab) {
        totalTab.setSelected(tab == totalTab);
        roomTab.setSelected(tab == roomTab);
        areaTab.setSelected(tab == areaTab);
    }

    public void selectTotal() {
        select(totalTab);
    }

    public void selectRoom() {
        select(roomTab);
    }

    public void selectArea() {
        select(areaTab);
    }

    /**
     * The selection lives only in each view's selected state; there is no separate field.
     */
    public boolean isTotalSelected() {
        return totalTab.isSelected();
    }

    public boolean isRoomSelected() {
        return roomTab.isSelected();
    }

    public boolean isAreaSelected() {
        return areaTab.isSelected();
    }

    public boolean isTotalTab(int viewId) {
        return viewId == R.id.tab_total_sweep;
    }

    public boolean isRoomTab(int viewId) {
        return viewId == R.id.tab_room_sweep;
    }

    public boolean isAreaTab(int viewId) {
        return viewId == R.id.tab_area_sweep;
    }

    public void setRoomTabVisible(boolean visible) {
        // GONE hides the room tab without clearing its selected flag, so isRoomSelected can still
        // return true while the tab is hidden.
        roomTab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTabsEnabled(boolean enabled) {
        totalTab.setEnabled(enabled);
        roomTab.setEnabled(enabled);
        areaTab.setEnabled(enabled);
    }
}
