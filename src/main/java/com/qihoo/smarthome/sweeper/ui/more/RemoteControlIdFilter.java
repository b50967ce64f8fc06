package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Predicate;

/**
 * Stateless shared predicate; whether a Long passes is decided only by the static hasReceived.
 */
final class RemoteControlIdFilter implements Predicate {

    private static final RemoteControlIdFilter INSTANCE = new RemoteControlIdFilter();

    private RemoteControlIdFilter() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object value) {
        return RemoteControlFragmentV2.hasReceived((Long) value);
    }
}
