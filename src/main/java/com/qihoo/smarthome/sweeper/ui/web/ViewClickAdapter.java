package com.qihoo.smarthome.sweeper.ui.web;

import android.view.View;

/**
 * Forwards view clicks to {@link WebViewActivity}.
 */
final class ViewClickAdapter implements View.OnClickListener {

    private final WebViewActivity activity;

    private ViewClickAdapter(WebViewActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WebViewActivity activity) {
        return new ViewClickAdapter(activity);
    }
    @Override
    public void onClick(View v) {
        activity.onBackViewClick(v);
    }
}
