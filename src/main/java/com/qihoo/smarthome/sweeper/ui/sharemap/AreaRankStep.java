/*
 * A shared, stateless RxJava function that unwraps a server Head reply into its ShareInfo payload.
 * create always returns the same single instance, and apply returns getData() as it is.
 */
package com.qihoo.smarthome.sweeper.ui.sharemap;

import com.qihoo.smarthome.sweeper.entity.ShareInfo;
import com.qihoo.smarthome.sweeper.net.entity.Head;

import io.reactivex.functions.Function;

/**
 * Takes the area-rank message out of the server reply.
 */
final class AreaRankStep implements Function<Head<ShareInfo>, ShareInfo> {
    private static final AreaRankStep INSTANCE = new AreaRankStep();

    private AreaRankStep() {
    }

    public static Function<Head<ShareInfo>, ShareInfo> create() {
        return INSTANCE;
    }

    @Override
    public ShareInfo apply(Head<ShareInfo> head) {
        return head.getData();
    }
}
