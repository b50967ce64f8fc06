/*
 * Turns a view click into a call on the tips dialog fragment, so the fragment gets root-view
 * clicks without implementing View.OnClickListener itself.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.view.View;

final class AutoForbidAreaTipsClickListener implements View.OnClickListener {

    private final AutoForbidAreaTipsDialogFragment fragment;

    private AutoForbidAreaTipsClickListener(AutoForbidAreaTipsDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AutoForbidAreaTipsDialogFragment fragment) {
        return new AutoForbidAreaTipsClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on unchanged, so onRootClick sees the same View the framework
        // reported.
        fragment.onRootClick(v);
    }
}
