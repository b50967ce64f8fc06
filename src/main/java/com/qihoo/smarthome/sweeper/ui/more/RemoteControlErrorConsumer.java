/*
 * A shared, stateless consumer that hands each Throwable to RemoteControlFragment's static
 * onTickError; unlike the tick consumer, it holds no fragment reference.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class RemoteControlErrorConsumer implements Consumer {

    private static final RemoteControlErrorConsumer INSTANCE = new RemoteControlErrorConsumer();

    private RemoteControlErrorConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object value) {
        RemoteControlFragment.onTickError((Throwable) value);
    }
}
