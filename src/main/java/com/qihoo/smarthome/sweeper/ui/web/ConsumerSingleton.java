package com.qihoo.smarthome.sweeper.ui.web;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * Stateless Rx source callback that forwards the emitter to {@link WebViewActivity}.
 */
final class ConsumerSingleton implements FlowableOnSubscribe {

    private static final ConsumerSingleton INSTANCE = new ConsumerSingleton();

    private ConsumerSingleton() {
    }

    public static FlowableOnSubscribe getInstance() {
        return INSTANCE;
    }

    @Override
    public void subscribe(FlowableEmitter e) {
        WebViewActivity.emitSweeperInfo(e);
    }
}
