/*
 * A single shared comparator that hands every comparison to the static
 * WebViewActivity.compareMapArea. Sorting with getInstance therefore orders items exactly as that
 * method ranks them, including its treatment of ties.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import com.qihoo.smarthome.sweeper.entity.SweepShareInfo;

import java.util.Comparator;

/**
 * Orders share infos by map area, larger first, through {@link WebViewActivity#compareMapArea}.
 */
final class MapAreaComparator implements Comparator<SweepShareInfo> {
    private static final MapAreaComparator INSTANCE = new MapAreaComparator();

    private MapAreaComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    @Override
    public int compare(SweepShareInfo o1, SweepShareInfo o2) {
        return WebViewActivity.compareMapArea(o1, o2);
    }
}
