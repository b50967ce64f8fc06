package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.content.DialogInterface;

final class SetTimeCancelListener implements DialogInterface.OnClickListener {
    /**
     * Keeps no state, so one static instance is shared. Clicks go to
     * SetTimeFragmentV2.onDialogClick with the button index.
     */
    private static final SetTimeCancelListener instance = new SetTimeCancelListener();

    private SetTimeCancelListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SetTimeFragmentV2.onDialogClick(dialogInterface, i);
    }
}
