/*
 * Binds one consumable entry and an action handler into a click listener; each click calls the
 * handler's onPrimaryClick with that entry and the clicked view.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.view.View;

import com.qihoo.smarthome.sweeper.entity.ConsumableInfo;

final class ConsumableItemPrimaryClickListener implements View.OnClickListener {

    /**
     * The entry is fixed at creation, so a view rebound to another entry needs a new listener, or
     * its clicks will still report this one.
     */
    private final ConsumableInfo info;
    private final ConsumableMaintenanceFragment.ConsumableItemListener.ConsumableItemActionHandler handler;

    private ConsumableItemPrimaryClickListener(ConsumableMaintenanceFragment.ConsumableItemListener.ConsumableItemActionHandler handler, ConsumableInfo info) {
        this.handler = handler;
        this.info = info;
    }

    public static View.OnClickListener create(ConsumableMaintenanceFragment.ConsumableItemListener.ConsumableItemActionHandler handler, ConsumableInfo info) {
        return new ConsumableItemPrimaryClickListener(handler, info);
    }

    @Override
    public void onClick(View v) {
        handler.onPrimaryClick(info, v);
    }
}
