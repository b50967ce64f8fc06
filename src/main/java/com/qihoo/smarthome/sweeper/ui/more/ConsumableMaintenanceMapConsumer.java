/*
 * Delivers each loaded Map to the bound fragment's onConsumablesLoaded; the consumer keeps no
 * state besides the fragment.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

import java.util.Map;

final class ConsumableMaintenanceMapConsumer implements Consumer {

    private final ConsumableMaintenanceFragment fragment;

    private ConsumableMaintenanceMapConsumer(ConsumableMaintenanceFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(ConsumableMaintenanceFragment fragment) {
        return new ConsumableMaintenanceMapConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        // This is a raw Map cast: only the Map type is checked here, not its key or value types.
        fragment.onConsumablesLoaded((Map) value);
    }
}
