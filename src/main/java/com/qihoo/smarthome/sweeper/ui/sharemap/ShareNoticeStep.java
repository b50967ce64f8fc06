/*
 * A shared, stateless RxJava function that unwraps a server Head reply into its ShareNotice
 * payload. create always returns one shared instance, and apply passes getData() through
 * unchanged.
 */
package com.qihoo.smarthome.sweeper.ui.sharemap;

import com.qihoo.smarthome.sweeper.entity.ShareNotice;
import com.qihoo.smarthome.sweeper.net.entity.Head;

import io.reactivex.functions.Function;

/**
 * Takes the share notice out of the server reply.
 */
final class ShareNoticeStep implements Function<Head<ShareNotice>, ShareNotice> {
    private static final ShareNoticeStep INSTANCE = new ShareNoticeStep();

    private ShareNoticeStep() {
    }

    public static Function<Head<ShareNotice>, ShareNotice> create() {
        return INSTANCE;
    }

    @Override
    public ShareNotice apply(Head<ShareNotice> head) {
        return head.getData();
    }
}
