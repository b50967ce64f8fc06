package com.qihoo.smarthome.sweeper.controller;

import android.graphics.Rect;

import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.entity.SweepAreaList;
import com.qihoo.smarthome.sweeper.map.MapManager;

/**
 * Screen side of the command presenter (SweeperController) and of the MapPresenter. Every
 * callback has an empty default, so a screen overrides only the ones it needs. All run on the
 * main thread.
 */
public interface SweeperListener {

    /** The MapManager the MapPresenter draws into; null for screens without a map. */
    default MapManager getMapManager() {
        return null;
    }

    // ---- device state (from the push path through state.SweeperController) ----

    /** Name or other device info changed. */
    default void onSweeperUpdated() {
    }

    default void onSweeperStatusChanged() {
    }

    default void onSweepModeChanged() {
    }

    default void onBatteryChanged() {
    }

    /** Online flag changed (or first known). */
    default void onDeviceOnline() {
    }

    default void onErrorCode() {
    }

    default void onPositionChanged() {
    }

    /** Swept area or time changed. */
    default void onAreaChanged() {
    }

    /** The device stopped sweeping (state left 1: paused, finished or returning). */
    default void onSweeperStopped() {
    }

    /** The cached path was reset or extended; followed by onPathLoaded. */
    default void onSweeperReset() {
    }

    default void onMapInfo(MapInfo mapInfo) {
    }

    default void onPathLoaded(PathInfo pathInfo) {
    }

    default void onAreaListChanged(SweepAreaList sweepAreaList) {
    }

    // ---- commands ----

    /** The cloud accepted the command (errno 0). */
    default void onCmdSent(String cmd, String taskId) {
    }

    /** The cloud refused the command (errno) or the request failed (errno -1). */
    default void onCmdError(String cmd, int errno, String errmsg, String taskId) {
    }

    /** The device answered the command. */
    default void onCmdResponse(String cmd, String data, String taskId) {
    }

    default void onCmdTimeout(String cmd, String taskId) {
    }

    /** The device reported something on its own (event 4: 20001 status, 20002 map, 20003 error...). */
    default void onPropertyChanged(String cmd, String data) {
    }

    // ---- map (from the MapPresenter) ----

    /** Drawn content changed inside rect; null means the whole map changed. */
    default void onMapRectChanged(Rect rect) {
    }

    /** The map was cleared; the view resets its transform. */
    default void onMapReset() {
    }

    /** The map (and what the presenter loaded with it) is drawn for the first time. */
    default void onMapLoaded() {
    }

    /** The map was redrawn. */
    default void onMapUpdated() {
    }
}
