/*
 * A retry hook for the error state view; each run calls the bound consumable maintenance
 * fragment's reload.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;

final class ConsumableMaintenanceRetryAction implements ErrorStateView.RetryAction {

    private final ConsumableMaintenanceFragment fragment;

    private ConsumableMaintenanceRetryAction(ConsumableMaintenanceFragment fragment) {
        this.fragment = fragment;
    }

    public static ErrorStateView.RetryAction create(ConsumableMaintenanceFragment fragment) {
        return new ConsumableMaintenanceRetryAction(fragment);
    }

    @Override
    public void run() {
        // Repeated runs each call reload again, since the action itself keeps no state.
        fragment.reload();
    }
}
