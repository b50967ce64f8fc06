/*
 * An Rx Consumer bound to one WebViewActivity. accept casts the received object to Throwable and
 * passes it to the activity's onShareMapError; a value of another type fails that cast.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import io.reactivex.functions.Consumer;

/**
 * Hands an error of the share-map chain to {@link WebViewActivity}.
 */
final class ShareMapErrorConsumer implements Consumer {
    private final WebViewActivity activity;

    private ShareMapErrorConsumer(WebViewActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(WebViewActivity activity) {
        return new ShareMapErrorConsumer(activity);
    }

    @Override
    public void accept(Object obj) {
        activity.onShareMapError((Throwable) obj);
    }
}
