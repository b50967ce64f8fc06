package com.qihoo.smarthome.sweeper.push;

import java.io.IOException;

import io.reactivex.functions.Consumer;
import okhttp3.ab;

/**
 * Carries the push fields so that the downloaded body can be handed to PushReceiverService once
 * the request emits.
 */
final class SaveErrorConsumer implements Consumer<ab> {

    private final PushReceiverService owner;
    private final int code;
    private final String sn;
    private final String desc;
    private final long time;

    private SaveErrorConsumer(PushReceiverService owner, int code, String sn, String desc, long time) {
        this.owner = owner;
        this.code = code;
        this.sn = sn;
        this.desc = desc;
        this.time = time;
    }

    public static Consumer<ab> create(PushReceiverService owner, int code, String sn, String desc,
            long time) {
        return new SaveErrorConsumer(owner, code, sn, desc, time);
    }


    @Override
    public void accept(ab abs) throws IOException {
        // Any IOException thrown here propagates out of accept to the stream.
        PushReceiverService.handleDownloadedPush(owner, code, sn, desc, time, abs);
    }
}
