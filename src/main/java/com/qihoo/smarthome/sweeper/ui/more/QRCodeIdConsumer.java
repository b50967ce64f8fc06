package com.qihoo.smarthome.sweeper.ui.more;

import io.reactivex.functions.Consumer;

/**
 * Forwards each Long from the stream to onRefreshTick; non-Long values throw ClassCastException.
 */
final class QRCodeIdConsumer implements Consumer {

    private final MyQRCodeFragment fragment;

    private QRCodeIdConsumer(MyQRCodeFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(MyQRCodeFragment fragment) {
        return new QRCodeIdConsumer(fragment);
    }

    @Override
    public void accept(Object value) {
        fragment.onRefreshTick((Long) value);
    }
}
