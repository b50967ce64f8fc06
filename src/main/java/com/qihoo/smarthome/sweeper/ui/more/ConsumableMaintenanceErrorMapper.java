/*
 * A shared, stateless RxJava function that maps a Throwable to whatever the fragment's static
 * onErrorFallback returns, so a stream can carry that value in place of the error.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Function;

final class ConsumableMaintenanceErrorMapper implements Function {

    private static final ConsumableMaintenanceErrorMapper INSTANCE = new ConsumableMaintenanceErrorMapper();

    private ConsumableMaintenanceErrorMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object value) {
        return ConsumableMaintenanceFragment.onErrorFallback((Throwable) value);
    }
}
