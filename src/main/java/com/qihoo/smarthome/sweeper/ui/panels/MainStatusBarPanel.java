/*
 * Shows three figures on the main screen, each in a StatValueView: swept area and map area,
 * converted from square metres into the current area unit and rounded to whole numbers, and sweep
 * time in minutes. The unconverted square-metre values are kept in fields, so refreshUnit can swap
 * the unit symbol and redraw both areas without new data.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.content.Context;
import android.view.View;

import com.qihoo.smarthome.sweeper.common.AreaUnits;
import com.qihoo.smarthome.sweeper2.R;

/**
 * Swept area, sweep time and map area of the main screen, in the chosen area unit.
 */
public class MainStatusBarPanel extends ControlButtonBase {

    private final StatValueView sweepAreaView;
    private final StatValueView cleanTimeView;
    private final StatValueView mapAreaView;
    /**
     * The last square-metre values passed in. They are kept unconverted so that a unit change can
     * convert them again.
     */
    private int sweepArea;
    private int mapArea;

    public MainStatusBarPanel(View root) {
        super(root);
        Context context = root.getContext();
        sweepAreaView = new StatValueView(root.findViewById(R.id.layout_sweep_area), R.string.sweep_area,
                AreaUnits.getAreaUnitSymbol(context));
        cleanTimeView = new StatValueView(root.findViewById(R.id.layout_clean_time), R.string.sweep_time,
                context.getString(R.string.minute));
        mapAreaView = new StatValueView(root.findViewById(R.id.layout_map_area), R.string.map_area,
                AreaUnits.getAreaUnitSymbol(context));
        // All three figures start at 0 until the first data arrives.
        setSweepArea(0);
        setCleanTime(0);
        setMapArea(0);
    }

    /** The area unit changed: units and values again. */
    public void refreshUnit() {
        String unit = AreaUnits.getAreaUnitSymbol(rootView.getContext());
        sweepAreaView.setUnit(unit);
        mapAreaView.setUnit(unit);
        // Reconverts the stored square-metre values with the new unit. Without this step the
        // numbers would stay in the old unit next to the new symbol.
        setSweepArea(sweepArea);
        setMapArea(mapArea);
    }

    /** @param area square metres */
    public void setSweepArea(int area) {
        sweepArea = area;
        // Math.round turns the converted value into a whole number, so a result of 12.6 shows as
        // 13.
        sweepAreaView.setValue(String.valueOf(Math.round(AreaUnits.convertArea(rootView.getContext(), area))));
    }

    /** @param area square metres */
    public void setMapArea(int area) {
        mapArea = area;
        mapAreaView.setValue(String.valueOf(Math.round(AreaUnits.convertArea(rootView.getContext(), area))));
    }

    public void setCleanTime(int minutes) {
        cleanTimeView.setValue(String.valueOf(minutes));
    }
}
