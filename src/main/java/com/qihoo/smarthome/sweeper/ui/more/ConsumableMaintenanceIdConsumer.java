package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

/**
 * Passes each Long from the stream to onTick on the captured fragment; other types throw
 * ClassCastException.
 */
final class ConsumableMaintenanceIdConsumer implements Consumer {

    private final ConsumableMaintenanceFragment fragment;

    private ConsumableMaintenanceIdConsumer(ConsumableMaintenanceFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(ConsumableMaintenanceFragment fragment) {
        return new ConsumableMaintenanceIdConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        fragment.onTick((Long) value);
    }
}
