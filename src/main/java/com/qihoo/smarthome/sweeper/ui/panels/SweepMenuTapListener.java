package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;

/**
 * Adapts an OnItemTapListener to a plain click listener; each click passes presenter, action and
 * view to ControlButton.handleTap.
 */
final class SweepMenuTapListener implements View.OnClickListener {
    private final ControlButton presenter;
    private final ControlButtonBase.OnItemTapListener action;

    private SweepMenuTapListener(ControlButton presenter, ControlButtonBase.OnItemTapListener action) {
        this.presenter = presenter;
        this.action = action;
    }

    public static View.OnClickListener create(ControlButton presenter, ControlButtonBase.OnItemTapListener action) {
        return new SweepMenuTapListener(presenter, action);
    }

    @Override
    public void onClick(View view) {
        presenter.handleTap(action, view);
    }
}
