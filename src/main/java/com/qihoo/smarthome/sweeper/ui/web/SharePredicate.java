/*
 * Holds one shared Rx predicate that keeps a SweepShareInfo only when
 * WebViewActivity.hasSerialNumber accepts it. test casts each item before it delegates, so the
 * stream must carry only SweepShareInfo values.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import com.qihoo.smarthome.sweeper.entity.SweepShareInfo;

import io.reactivex.functions.Predicate;

/**
 * Rx predicate on {@link SweepShareInfo}, evaluated by {@link WebViewActivity}.
 */
final class SharePredicate implements Predicate {

    private static final SharePredicate INSTANCE = new SharePredicate();

    private SharePredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(Object obj) {
        return WebViewActivity.hasSerialNumber((SweepShareInfo) obj);
    }
}
