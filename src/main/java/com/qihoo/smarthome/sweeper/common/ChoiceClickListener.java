/*
 * Dialog choice listener that holds an activity, an item array and an index captured when it is
 * built; on click it passes those three, plus the dialog and the chosen position, to the
 * activity's four-argument requestPermissions.
 */
package com.qihoo.smarthome.sweeper.common;

import android.content.DialogInterface;

/**
 * 选择项点击监听
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener {
    private final BaseActivity activity;
    private final String[] items;
    private final int index;

    private ChoiceClickListener(BaseActivity activity, String[] items, int index) {
        this.activity = activity;
        this.items = items;
        this.index = index;
    }

    public static DialogInterface.OnClickListener create(BaseActivity activity, String[] items, int index) {
        return new ChoiceClickListener(activity, items, index);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestPermissions(items, index, dialog, which);
    }
}
