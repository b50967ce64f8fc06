package com.qihoo.smarthome.sweeper.ui.web;

import android.view.View;

/**
 * Forwards view clicks to {@link WebViewActivity}.
 */
final class ViewClickAdapterSecond implements View.OnClickListener {

    private final WebViewActivity activity;

    private ViewClickAdapterSecond(WebViewActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WebViewActivity activity) {
        return new ViewClickAdapterSecond(activity);
    }
    @Override
    public void onClick(View v) {
        activity.onBackButtonClick(v);
    }
}
