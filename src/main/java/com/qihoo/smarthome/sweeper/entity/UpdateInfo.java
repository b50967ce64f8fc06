/*
 * Bean for a firmware-update progress report; progress is stored as given, with no check that it
 * stays within 0 to 100.
 */
package com.qihoo.smarthome.sweeper.entity;

/** Firmware update progress in percent (21021). */
public class UpdateInfo {
    private int progress;

    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }

    @Override
    public String toString() {
        return "UpdateInfo{progress=" + progress + "}";
    }
}
