package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

/**
 * Each String from the stream goes to handleResult; a non-String value throws ClassCastException
 * before the call.
 */
final class RemoteControlV2ResultConsumer implements Consumer {

    private final RemoteControlFragmentV2 fragment;

    private RemoteControlV2ResultConsumer(RemoteControlFragmentV2 fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(RemoteControlFragmentV2 fragment) {
        return new RemoteControlV2ResultConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        fragment.handleResult((String) value);
    }
}
