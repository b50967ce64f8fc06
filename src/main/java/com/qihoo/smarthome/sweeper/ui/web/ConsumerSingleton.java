package com.qihoo.smarthome.sweeper.ui.web;

import io.reactivex.e_2;
import io.reactivex.f_2;

/**
 * Stateless Rx source callback that forwards the emitter to {@link WebViewActivity}.
 */
final class ConsumerSingleton implements f_2 {

    private static final ConsumerSingleton INSTANCE = new ConsumerSingleton();

    private ConsumerSingleton() {
    }

    public static f_2 getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(e_2 e) {
        WebViewActivity.access$2000(e);
    }
}
