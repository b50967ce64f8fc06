package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.EndPointInfo;

import io.reactivex.e_2;
import io.reactivex.f_2;

import java.io.IOException;

/**
 * IOException from runControlLoop propagates out of a() unchanged. info and fragment are fixed at
 * creation, and the emitter is passed straight through.
 */
final class RemoteControlEndPointSubscriber implements f_2 {

    private final EndPointInfo info;
    private final RemoteControlFragment fragment;

    private RemoteControlEndPointSubscriber(RemoteControlFragment fragment, EndPointInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    public static f_2 create(RemoteControlFragment fragment, EndPointInfo info) {
        return new RemoteControlEndPointSubscriber(fragment, info);
    }

    @Override
    public void a(e_2 emitter) throws IOException {
        fragment.runControlLoop(info, emitter);
    }
}
