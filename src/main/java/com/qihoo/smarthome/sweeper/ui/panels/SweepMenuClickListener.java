package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;

/**
 * Click adapter that hands every click, with the clicked view, to presenter.handleClick along with
 * the action bound at creation.
 */
final class SweepMenuClickListener implements View.OnClickListener {
    private final ControlButton presenter;
    private final ControlButtonBase.OnItemClickListener action;

    private SweepMenuClickListener(ControlButton presenter, ControlButtonBase.OnItemClickListener action) {
        this.presenter = presenter;
        this.action = action;
    }

    public static View.OnClickListener create(ControlButton presenter, ControlButtonBase.OnItemClickListener action) {
        return new SweepMenuClickListener(presenter, action);
    }

    @Override
    public void onClick(View view) {
        presenter.handleClick(action, view);
    }
}
