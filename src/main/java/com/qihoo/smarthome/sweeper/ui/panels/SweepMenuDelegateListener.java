package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;

/**
 * Click adapter holding a presenter and an item action; each click passes both, plus the clicked
 * view, to ControlButton.handleClick.
 */
final class SweepMenuDelegateListener implements View.OnClickListener {
    private final ControlButton presenter;
    private final ControlButtonBase.OnItemClickListener action;

    private SweepMenuDelegateListener(ControlButton presenter, ControlButtonBase.OnItemClickListener action) {
        this.presenter = presenter;
        this.action = action;
    }

    public static View.OnClickListener create(ControlButton presenter, ControlButtonBase.OnItemClickListener action) {
        return new SweepMenuDelegateListener(presenter, action);
    }

    @Override
    public void onClick(View view) {
        presenter.handleClick(action, view);
    }
}
