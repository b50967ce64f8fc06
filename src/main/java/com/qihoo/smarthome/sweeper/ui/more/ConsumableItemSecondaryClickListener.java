/*
 * The secondary-action counterpart of the primary item listener: it holds one consumable entry and
 * a handler, and each click calls onSecondaryClick with that entry and the clicked view.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.view.View;

import com.qihoo.smarthome.sweeper.entity.ConsumableInfo;

final class ConsumableItemSecondaryClickListener implements View.OnClickListener {

    private final ConsumableInfo info;
    private final ConsumableMaintenanceFragment.ConsumableItemListener.ConsumableItemActionHandler handler;

    private ConsumableItemSecondaryClickListener(ConsumableMaintenanceFragment.ConsumableItemListener.ConsumableItemActionHandler handler, ConsumableInfo info) {
        this.handler = handler;
        this.info = info;
    }

    public static View.OnClickListener create(ConsumableMaintenanceFragment.ConsumableItemListener.ConsumableItemActionHandler handler, ConsumableInfo info) {
        return new ConsumableItemSecondaryClickListener(handler, info);
    }

    @Override
    public void onClick(View v) {
        // Only the secondary callback is reached here; the same handler's onPrimaryClick is driven
        // by the separate primary listener.
        handler.onSecondaryClick(info, v);
    }
}
