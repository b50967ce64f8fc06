/*
 * Forwards a dialog button click, with the dialog and the button index, to the bound consumable
 * detail fragment's onResetConfirmed.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.content.DialogInterface;

final class ConsumableDetailDialogClickListener implements DialogInterface.OnClickListener {

    private final ConsumableMaintenanceDetailFragment fragment;

    private ConsumableDetailDialogClickListener(ConsumableMaintenanceDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(ConsumableMaintenanceDetailFragment fragment) {
        return new ConsumableDetailDialogClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value is passed on as given, so onResetConfirmed must tell the buttons apart
        // itself.
        fragment.onResetConfirmed(dialog, which);
    }
}
