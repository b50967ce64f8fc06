package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.EndPointInfo;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.IOException;

/**
 * IOException from runControlLoop propagates out of subscribe() unchanged. info and fragment are fixed at
 * creation, and the emitter is passed straight through.
 */
final class RemoteControlEndPointSubscriber implements FlowableOnSubscribe {

    private final EndPointInfo info;
    private final RemoteControlFragment fragment;

    private RemoteControlEndPointSubscriber(RemoteControlFragment fragment, EndPointInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    public static FlowableOnSubscribe create(RemoteControlFragment fragment, EndPointInfo info) {
        return new RemoteControlEndPointSubscriber(fragment, info);
    }

    @Override
    public void subscribe(FlowableEmitter emitter) throws IOException {
        fragment.runControlLoop(info, emitter);
    }
}
