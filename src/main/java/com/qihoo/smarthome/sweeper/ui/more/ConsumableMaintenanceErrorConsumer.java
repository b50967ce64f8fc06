/*
 * An RxJava consumer that reports a failed consumable load to the bound fragment's onLoadError.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class ConsumableMaintenanceErrorConsumer implements Consumer {

    private final ConsumableMaintenanceFragment fragment;

    private ConsumableMaintenanceErrorConsumer(ConsumableMaintenanceFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(ConsumableMaintenanceFragment fragment) {
        return new ConsumableMaintenanceErrorConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        // The value is cast to Throwable, so any other type throws ClassCastException before
        // onLoadError runs.
        fragment.onLoadError((Throwable) value);
    }
}
