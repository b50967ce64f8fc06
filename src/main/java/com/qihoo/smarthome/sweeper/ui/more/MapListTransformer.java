/*
 * Lets a Flowable of backup map lists be composed through MapListFragment.subscribeList, so the
 * fragment chooses which operators apply to the upstream; the transformer itself adds none.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import java.util.List;
import org.reactivestreams.Publisher;

final class MapListTransformer implements FlowableTransformer<List<BackupMapData>, List<BackupMapData>> {
    private final MapListFragment fragment;
    
    private MapListTransformer(MapListFragment fragment) {
        this.fragment = fragment;
    }
    
    public static FlowableTransformer<List<BackupMapData>, List<BackupMapData>>
    create(MapListFragment fragment) {
        return new MapListTransformer(fragment);
    }
    
    @Override
    public Publisher<List<BackupMapData>> apply(Flowable<List<BackupMapData>> upstream) {
        // Whatever subscribeList returns replaces the upstream in the composed chain.
        return fragment.subscribeList(upstream);
    }
}
