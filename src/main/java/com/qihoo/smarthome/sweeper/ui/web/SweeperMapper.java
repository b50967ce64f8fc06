/*
 * Turns each Sweeper into whatever WebViewActivity.buildSweepShareInfo returns for it. create
 * binds one activity, and apply casts each incoming item before it delegates, so the stream must
 * carry only Sweeper values.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import com.qihoo.smarthome.sweeper.entity.Sweeper;

import io.reactivex.functions.Function;

/**
 * Rx function that maps a {@link Sweeper} through {@link WebViewActivity}.
 */
final class SweeperMapper implements Function {

    private final WebViewActivity activity;

    private SweeperMapper(WebViewActivity activity) {
        this.activity = activity;
    }

    public static Function create(WebViewActivity activity) {
        return new SweeperMapper(activity);
    }

    @Override
    public Object apply(Object obj) {
        return activity.buildSweepShareInfo((Sweeper) obj);
    }
}
