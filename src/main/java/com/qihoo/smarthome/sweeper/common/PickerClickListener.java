package com.qihoo.smarthome.sweeper.common;

import android.view.View;

/**
 * Sends every click to onCancelClick, so attach it only to views that should cancel the picker.
 */
final class PickerClickListener implements View.OnClickListener {

    private final StringPickerDialogFragment fragment;

    /**
     * Private so that instances are built only through create().
     */
    private PickerClickListener(StringPickerDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Factory method which creates an instance of {@link PickerClickListener}.<br>
     *
     * @param fragment an instance of {@link StringPickerDialogFragment}.
     * @return an instance of {@link PickerClickListener}.
     */

    public static View.OnClickListener create(StringPickerDialogFragment fragment) {
        return new PickerClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onCancelClick(view);
    }
}
