/*
 * Forwards each Long from an RxJava stream to the remote control fragment's onTick; the fragment
 * is fixed at creation.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class RemoteControlTickConsumer implements Consumer {

    private final RemoteControlFragment fragment;

    private RemoteControlTickConsumer(RemoteControlFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(RemoteControlFragment fragment) {
        return new RemoteControlTickConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        fragment.onTick((Long) value);
    }
}
