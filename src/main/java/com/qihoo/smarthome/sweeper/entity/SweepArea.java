package com.qihoo.smarthome.sweeper.entity;

import android.graphics.RectF;
import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A room or area of the map. rect is [left, top, right, bottom] in map cells; name is Base64 of
 * the UTF-8 name. windMode, waterPump and cleanTimes are its sweep settings (unset = null / 0).
 */
public class SweepArea implements Serializable {
    private int id;
    private String name;
    private float[] rect;
    private String windMode;
    private int waterPump;
    private int cleanTimes;

    public int getId() { return id; }

    public RectF getRectF() {
        return rect == null || rect.length < 4 ? null : new RectF(rect[0], rect[1], rect[2], rect[3]);
    }

    public String getBase64Name() {
        return name == null ? "" : new String(Base64.decode(name, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public void setBase64Name(String name) {
        this.name = Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String getWindMode() { return windMode; }
    public void setWindMode(String windMode) { this.windMode = windMode; }
    public int getWaterPump() { return waterPump; }
    public void setWaterPump(int waterPump) { this.waterPump = waterPump; }
    public int getCleanTimes() { return cleanTimes; }
    public void setCleanTimes(int cleanTimes) { this.cleanTimes = cleanTimes; }
}
