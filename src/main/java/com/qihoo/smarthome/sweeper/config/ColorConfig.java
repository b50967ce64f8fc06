package com.qihoo.smarthome.sweeper.config;

import android.graphics.Color;

/**
 * Shared color constants, parsed once when the class loads, plus one mutable static switch that
 * starts false.
 */
public class ColorConfig {
    public static final int WHITE_TRANSLUCENT = Color.parseColor("#33FFFFFF");
    public static final int RED_TRANSLUCENT = Color.parseColor("#66FF7474");

    public static final int BLUE_TRANSLUCENT = Color.parseColor("#6638ADFF");

    public static boolean sEnabled = false;
}
