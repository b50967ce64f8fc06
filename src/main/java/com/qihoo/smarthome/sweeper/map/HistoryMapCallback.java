package com.qihoo.smarthome.sweeper.map;

/**
 * Listener of a map view (MapView, MapSurfaceView).
 */
public interface HistoryMapCallback {

    default MapManager getMapManager() {
        return null;
    }

    /** The view has its size; the screen can load the map now. */
    default void onMapReady() {
    }

    /** The map was fitted into the view. */
    default void onMapCenter() {
    }
}
