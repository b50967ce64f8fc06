/*
 * Adapts one WebViewActivity to a View.OnClickListener. create binds the activity, and each click
 * on the view this listener is set on calls the activity's onBackViewClick with that view.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import android.view.View;

/**
 * Forwards view clicks to {@link WebViewActivity}.
 */
final class BackViewClickAdapter implements View.OnClickListener {

    private final WebViewActivity activity;

    private BackViewClickAdapter(WebViewActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WebViewActivity activity) {
        return new BackViewClickAdapter(activity);
    }
    @Override
    public void onClick(View v) {
        activity.onBackViewClick(v);
    }
}
