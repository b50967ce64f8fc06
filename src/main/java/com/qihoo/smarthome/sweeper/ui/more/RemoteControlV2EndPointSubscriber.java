package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.EndPointInfo;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Same shape as the first remote-control subscriber, but runControlLoop here can throw
 * SocketException or UnknownHostException, and both propagate out of subscribe() unchanged.
 */
final class RemoteControlV2EndPointSubscriber implements FlowableOnSubscribe {

    private final EndPointInfo info;
    private final RemoteControlFragmentV2 fragment;

    private RemoteControlV2EndPointSubscriber(RemoteControlFragmentV2 fragment, EndPointInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    public static FlowableOnSubscribe create(RemoteControlFragmentV2 fragment, EndPointInfo info) {
        return new RemoteControlV2EndPointSubscriber(fragment, info);
    }

    @Override
    public void subscribe(FlowableEmitter emitter) throws SocketException, UnknownHostException {
        fragment.runControlLoop(info, emitter);
    }
}
