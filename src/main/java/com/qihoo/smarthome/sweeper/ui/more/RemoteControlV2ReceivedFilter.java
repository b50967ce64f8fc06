/*
 * A shared, stateless predicate that keeps a Long in the stream only when
 * RemoteControlFragmentV2.hasReceived returns true for it.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Predicate;

final class RemoteControlV2ReceivedFilter implements Predicate {

    private static final RemoteControlV2ReceivedFilter INSTANCE = new RemoteControlV2ReceivedFilter();

    private RemoteControlV2ReceivedFilter() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object value) {
        return RemoteControlFragmentV2.hasReceived((Long) value);
    }
}
