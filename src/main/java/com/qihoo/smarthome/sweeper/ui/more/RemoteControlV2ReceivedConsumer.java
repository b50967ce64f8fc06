/*
 * Passes each Long that reaches it to the V2 remote control fragment's onReceived; the fragment is
 * bound at creation and no other state is kept.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class RemoteControlV2ReceivedConsumer implements Consumer {

    private final RemoteControlFragmentV2 fragment;

    private RemoteControlV2ReceivedConsumer(RemoteControlFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(RemoteControlFragmentV2 fragment) {
        return new RemoteControlV2ReceivedConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        fragment.onReceived((Long) value);
    }
}
