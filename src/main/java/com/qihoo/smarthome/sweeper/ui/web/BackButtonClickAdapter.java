/*
 * Adapts one WebViewActivity to a View.OnClickListener. create binds the activity, and each click
 * on the view this listener is set on calls the activity's onBackButtonClick with that view.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import android.view.View;

/**
 * Forwards view clicks to {@link WebViewActivity}.
 */
final class BackButtonClickAdapter implements View.OnClickListener {

    private final WebViewActivity activity;

    private BackButtonClickAdapter(WebViewActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WebViewActivity activity) {
        return new BackButtonClickAdapter(activity);
    }
    @Override
    public void onClick(View v) {
        activity.onBackButtonClick(v);
    }
}
