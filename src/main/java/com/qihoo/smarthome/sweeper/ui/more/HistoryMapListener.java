/*
 * Routes the map's center event to HistoryMapFragment's static onHistoryMapAction, together with
 * the fragment captured when the listener was created.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.map.HistoryMapCallback;

final class HistoryMapListener implements HistoryMapCallback {
    private final HistoryMapFragment fragment;
    
    private HistoryMapListener(HistoryMapFragment fragment) {
        this.fragment = fragment;
    }
    
    /**
     * Each call builds a new listener bound to the given fragment.
     */
    public static HistoryMapCallback create(HistoryMapFragment fragment) {
        return new HistoryMapListener(fragment);
    }
    
    @Override
    public void onMapCenter() {
        HistoryMapFragment.onHistoryMapAction(fragment);
    }
}
