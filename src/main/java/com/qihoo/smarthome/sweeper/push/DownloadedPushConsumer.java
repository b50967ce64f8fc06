/*
 * Holds a push message's code, sn, description and time, so that when the downloaded response body
 * arrives in an RxJava chain it can be handed to the service's handleDownloadedPush together with
 * them.
 */
package com.qihoo.smarthome.sweeper.push;

import java.io.IOException;

import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;

final class DownloadedPushConsumer implements Consumer<ResponseBody> {

    private final PushReceiverService owner;
    private final int code;
    private final String sn;
    private final String desc;
    private final long time;

    private DownloadedPushConsumer(PushReceiverService owner, int code, String sn, String desc, long time) {
        this.owner = owner;
        this.code = code;
        this.sn = sn;
        this.desc = desc;
        this.time = time;
    }

    public static Consumer<ResponseBody> create(PushReceiverService owner, int code, String sn, String desc,
            long time) {
        return new DownloadedPushConsumer(owner, code, sn, desc, time);
    }


    /**
     * If handleDownloadedPush throws, RxJava routes the exception to the subscriber's error
     * handler.
     */
    @Override
    public void accept(ResponseBody abs) throws IOException {
        owner.handleDownloadedPush(code, sn, desc, time, abs);
    }
}
