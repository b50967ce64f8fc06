/*
 * Passes a dialog's dismissal to WebViewActivity.onShareMapDialogDismissed. create binds one
 * activity, and onDismiss forwards each dismissed dialog to it.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import android.content.DialogInterface;

/**
 * Forwards dialog dismissal to {@link WebViewActivity}.
 */
final class DismissAdapter implements DialogInterface.OnDismissListener {

    private final WebViewActivity activity;

    private DismissAdapter(WebViewActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnDismissListener create(WebViewActivity activity) {
        return new DismissAdapter(activity);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.onShareMapDialogDismissed(dialog);
    }
}
