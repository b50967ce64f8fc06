/*
 * Forwards every dialog button press to LaboratoryFragment's static upgrade handler, passing the
 * dialog and the button index unchanged.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * One shared instance serves every dialog because the listener holds no state.
     */
    private static final DialogClickListener instance = new DialogClickListener();
    
    private DialogClickListener() {
    }
    
    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LaboratoryFragment.handleUpgradeClick(dialog, which);
    }
}
