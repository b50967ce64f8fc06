package com.qihoo.smarthome.sweeper.ui.web;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * Stateless Rx source callback that forwards the emitter to {@link WebViewActivity}.
 */
final class SweeperListSource implements FlowableOnSubscribe {

    private static final SweeperListSource INSTANCE = new SweeperListSource();

    private SweeperListSource() {
    }

    public static FlowableOnSubscribe getInstance() {
        return INSTANCE;
    }

    @Override
    public void subscribe(FlowableEmitter e) {
        WebViewActivity.emitSweeperInfo(e);
    }
}
