/*
 * Passes a backup map item's action to MapListFragment.dispatchRestore, keeping the item's
 * position and data.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.ui.more.BackupMapAdapter.OnMapActionListener;

final class MapItemClickListener implements BackupMapAdapter.OnMapActionListener {
    private final MapListFragment fragment;
    
    private MapItemClickListener(MapListFragment fragment) {
        this.fragment = fragment;
    }
    
    public static OnMapActionListener create(MapListFragment fragment) {
        return new MapItemClickListener(fragment);
    }
    
    @Override
    public void onMapAction(int position, BackupMapData data) {
        // The position and data arrive exactly as the adapter reported them.
        fragment.dispatchRestore(position, data);
    }
}
