/*
 * Reads the stored unit index on every call and turns it into area or length labels and area
 * values. Index 0 selects metric units, and any other index selects feet.
 */
package com.qihoo.smarthome.sweeper.common;

import android.content.Context;

import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper2.R;

public class AreaUnits {

    public static String getAreaUnitSymbol(Context context) {
        int index = PrefsHelper.getUnitIndex(context);
        return index == 0 ? "m²" : "ft²";
    }

    public static String getAreaUnitName(Context context) {
        int index = PrefsHelper.getUnitIndex(context);
        return context.getString(index == 0 ? R.string.unit_square_meter : R.string.unit_square_foot);
    }

    public static String getLengthUnitName(Context context) {
        int index = PrefsHelper.getUnitIndex(context);
        return context.getString(index == 0 ? R.string.meter_unit : R.string.foot_unit);
    }

    public static float convertArea(Context context, float areaSquareMeters) {
        int index = PrefsHelper.getUnitIndex(context);
        // The input is always in square meters, so only the feet branch converts. For example, 20
        // m² becomes 20 × 10.76391 ≈ 215.28 ft².
        return index == 0 ? areaSquareMeters : areaSquareMeters * 10.76391f;
    }
}
