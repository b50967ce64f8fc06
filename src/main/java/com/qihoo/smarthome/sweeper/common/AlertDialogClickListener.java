/*
 * Forwards a view click to the fragment's dismissDialog, passing along the clicked view; create is
 * the only way to build one because the constructor is private.
 */
package com.qihoo.smarthome.sweeper.common;

import android.view.View;

final class AlertDialogClickListener implements View.OnClickListener {

    private final AlertDialogFragment fragment;

    private AlertDialogClickListener(AlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AlertDialogFragment fragment) {
        return new AlertDialogClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.dismissDialog(v);
    }
}
