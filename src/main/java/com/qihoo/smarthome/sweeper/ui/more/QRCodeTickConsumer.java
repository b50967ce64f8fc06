/*
 * Forwards each Long from an RxJava stream to the bound QR code fragment's onRefreshTick; a value
 * that is not a Long throws ClassCastException before the call.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

final class QRCodeTickConsumer implements Consumer {

    private final MyQRCodeFragment fragment;

    private QRCodeTickConsumer(MyQRCodeFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(MyQRCodeFragment fragment) {
        return new QRCodeTickConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        fragment.onRefreshTick((Long) value);
    }
}
