/*
 * A shared, stateless consumer that hands each Throwable to RemoteControlFragmentV2's static
 * onError, so one instance serves every subscription.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class RemoteControlV2ErrorConsumer implements Consumer {

    private static final RemoteControlV2ErrorConsumer INSTANCE = new RemoteControlV2ErrorConsumer();

    private RemoteControlV2ErrorConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object value) {
        RemoteControlFragmentV2.onError((Throwable) value);
    }
}
