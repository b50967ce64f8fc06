/*
 * An Rx Consumer bound to one WebViewActivity. accept casts the received object to a raw List and
 * passes it to the activity's onShareMapLoaded; a value of another type fails that cast.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Hands the sorted share infos to {@link WebViewActivity}.
 */
final class ShareMapLoadedConsumer implements Consumer {
    private final WebViewActivity activity;

    private ShareMapLoadedConsumer(WebViewActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(WebViewActivity activity) {
        return new ShareMapLoadedConsumer(activity);
    }

    @Override
    public void accept(Object obj) {
        activity.onShareMapLoaded((List) obj);
    }
}
