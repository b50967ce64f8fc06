/*
 * Receives Long values from an RxJava stream and hands each one to the bound fragment's onTick.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class ConsumableMaintenanceTickConsumer implements Consumer {

    private final ConsumableMaintenanceFragment fragment;

    private ConsumableMaintenanceTickConsumer(ConsumableMaintenanceFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(ConsumableMaintenanceFragment fragment) {
        return new ConsumableMaintenanceTickConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        // A value that is not a Long throws ClassCastException before onTick is called.
        fragment.onTick((Long) value);
    }
}
