/*
 * A slide-in menu of four ModeButtons, where a button's index equals its suction mode number.
 * setMode marks the current mode. A tap on another button reports its index through
 * OnModeSelectedListener without moving the selection, which moves only when setMode is called. A
 * tap on the current mode closes the menu instead. slideIn and slideOut also notify the optional
 * OnShownListener.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;

import com.qihoo.smarthome.sweeper2.R;

/**
 * Slide-in menu of the suction modes: 0 quiet, 1 standard, 2 strong, 3 max (when supported).
 */
public class SweepModePanel extends PanelAnimator implements View.OnClickListener {

    public interface OnModeSelectedListener {
        void onModeSelected(int mode);
    }

    public interface OnShownListener {
        void onShown(boolean shown);
    }

    private final ModeButton[] buttons = new ModeButton[4];
    private final OnModeSelectedListener modeListener;
    private OnShownListener shownListener;
    /**
     * -1 until setMode is called, so no button matches it and every tap reports a mode.
     */
    private int mode = -1;

    public SweepModePanel(View root, OnModeSelectedListener listener) {
        this.modeListener = listener;
        bind(root);
        buttons[0] = new ModeButton(root.findViewById(R.id.layout_mode_quiet), R.drawable.icon_mode_quiet,
                R.string.title_mode_quiet, R.string.desc_mode_quiet);
        buttons[1] = new ModeButton(root.findViewById(R.id.layout_mode_standard), R.drawable.icon_mode_standard,
                R.string.title_mode_standard, R.string.desc_mode_standard);
        buttons[2] = new ModeButton(root.findViewById(R.id.layout_mode_strong), R.drawable.icon_mode_strong,
                R.string.title_mode_strong, R.string.desc_mode_strong);
        buttons[3] = new ModeButton(root.findViewById(R.id.layout_mode_max), R.drawable.icon_mode_max,
                R.string.title_mode_max, R.string.desc_mode_max);
        for (ModeButton button : buttons) {
            button.getRootView().setOnClickListener(this);
        }
    }

    public void setListener(OnShownListener listener) {
        this.shownListener = listener;
    }

    public void setMaxModeSupported(boolean supported) {
        // Hiding the max button only removes it from view; setMode(3) still marks it selected.
        buttons[3].getRootView().setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    public void setMode(int mode) {
        this.mode = mode;
        for (int i = 0; i < buttons.length; i++) {
            // A mode outside 0 to 3, such as -1, leaves every button unselected.
            buttons[i].setSelected(i == mode);
        }
    }

    @Override
    public void slideIn() {
        super.slideIn();
        // The shown listener is optional and is told only after super.slideIn() returns.
        if (shownListener != null) {
            shownListener.onShown(true);
        }
    }

    @Override
    public void slideOut() {
        super.slideOut();
        // The listener is told after the slide-out starts, whether it was triggered by a tap or
        // from outside.
        if (shownListener != null) {
            shownListener.onShown(false);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < buttons.length; i++) {
            if (v == buttons[i].getRootView()) {
                // Tapping the mode that is already selected closes the menu and sends nothing.
                if (i == mode) {
                    slideOut();
                } else {
                    modeListener.onModeSelected(i);
                }
            }
        }
    }
}
