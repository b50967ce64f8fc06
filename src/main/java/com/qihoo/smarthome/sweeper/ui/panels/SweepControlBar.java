/*
 * Drives three ControlButtons on the main screen and turns their clicks into SweepActionListener
 * calls, chosen from the last Sweeper passed to update. Every button reports to this object
 * through onItemClick. A start or charge click first puts its button into loading, which lasts
 * until onCommandDone gets a matching command code or resetStartButton is called. Both the button
 * labels and the click decisions read the same stored sweeper, so update must run whenever the
 * device state changes.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.text.TextUtils;
import android.view.View;

import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper2.R;

/**
 * The control bar of the main screen: start / pause / continue, recharge, and the suction mode
 * (which opens the mode menu). A pressed button shows loading until its command is done.
 */
public class SweepControlBar extends ControlButtonBase implements ControlButtonBase.OnItemClickListener {

    private final SweepActionListener listener;
    private final ControlButton startButton;
    private final ControlButton chargeButton;
    private final ControlButton modeButton;
    /**
     * The last state passed to update. It is null until then, and clicks then act as state 0.
     */
    private Sweeper sweeper;

    public SweepControlBar(View root, SweepActionListener listener) {
        super(root);
        this.listener = listener;
        startButton = new ControlButton(root.findViewById(R.id.layout_start), R.drawable.icon_button_start,
                R.string.start_sweep, this);
        chargeButton = new ControlButton(root.findViewById(R.id.layout_charge), R.drawable.icon_button_charge,
                R.string.recharge, this);
        modeButton = new ControlButton(root.findViewById(R.id.layout_mode), R.drawable.icon_button_sweep_mode,
                R.string.suction_mode, this);
    }

    @Override
    public void onItemClick(ControlButtonBase item) {
        // With no sweeper yet, state 0 makes the start button call onStartSweep and the charge
        // button call onStartCharge.
        int state = sweeper == null ? 0 : sweeper.getState();
        if (item == startButton) {
            startButton.startLoading();
            // Uses the same branches as the start label in update: state 1 shows pause and pauses,
            // state 4 with a non-zero sub-state shows continue and resumes, and anything else
            // starts.
            if (state == 1) {
                listener.onPauseSweep();
            } else if (state == 4 && sweeper.getSubState() != 0) {
                listener.onResumeSweep();
            } else {
                listener.onStartSweep();
            }
        } else if (item == chargeButton) {
            // Charge loading ends when onCommandDone receives 21012.
            chargeButton.startLoading();
            if (state == 2) {
                listener.onPauseCharge();
            } else {
                listener.onStartCharge();
            }
        } else if (item == modeButton) {
            // A mode click shows no loading here and only tells the listener. Loading for the mode
            // button starts through showModeLoading.
            listener.onModeClick();
        }
    }

    /** Button titles and icons for the device state. */
    public void update(Sweeper sweeper) {
        // Stored before the null check, so passing null also resets click handling to state 0.
        this.sweeper = sweeper;
        if (sweeper == null) {
            return;
        }
        int state = sweeper.getState();
        if (state == 1) {
            startButton.setTextAndIcon(text(R.string.pause), R.drawable.icon_button_pause);
        } else if (state == 4 && sweeper.getSubState() != 0) {
            startButton.setTextAndIcon(text(R.string.continue_sweep), R.drawable.icon_button_start);
        } else {
            startButton.setTextAndIcon(text(R.string.start_sweep), R.drawable.icon_button_start);
        }
        // Charge label: state 2 shows stop recharge with the pause icon, state 3 shows charging,
        // state 9 shows full charge, and any other state shows recharge.
        if (state == 2) {
            chargeButton.setTextAndIcon(text(R.string.stop_recharge), R.drawable.icon_button_pause);
        } else if (state == 3) {
            chargeButton.setTextAndIcon(text(R.string.charging), R.drawable.icon_button_charge);
        } else if (state == 9) {
            chargeButton.setTextAndIcon(text(R.string.full_charge), R.drawable.icon_button_charge);
        } else {
            chargeButton.setTextAndIcon(text(R.string.recharge), R.drawable.icon_button_charge);
        }
        String[] modes = rootView.getResources().getStringArray(R.array.sweep_mode_titles);
        int mode = sweeper.getSweepMode();
        // A sweep mode outside the title array falls back to the generic suction mode title.
        modeButton.setTextAndIcon(mode >= 0 && mode < modes.length ? modes[mode] : text(R.string.suction_mode),
                R.drawable.icon_button_sweep_mode);
        // While the device is offline, the enabled flags are left as setButtonsEnabled or the
        // single setters last set them.
        if (sweeper.getOnline() != 0) {
            // Charge is disabled in states 3 and 9, the same states that show the charging and
            // full-charge labels.
            chargeButton.setEnabled(state != 3 && state != 9);
            startButton.setEnabled(true);
            // Mode is disabled while getMopStatus() is 2.
            modeButton.setEnabled(sweeper.getMopStatus() != 2);
        }
    }

    private String text(int res) {
        return rootView.getContext().getString(res);
    }

    /** The command cmd got its answer (or failed): its button stops loading. */
    public void onCommandDone(String cmd) {
        // The three codes here end start loading, 21012 ends charge loading and 21022 ends mode
        // loading. Any other code, including null, leaves every button as it is.
        if (TextUtils.equals(cmd, "21005") || TextUtils.equals(cmd, "21017") || TextUtils.equals(cmd, "21003")) {
            startButton.stopLoading();
        } else if (TextUtils.equals(cmd, "21012")) {
            chargeButton.stopLoading();
        } else if (TextUtils.equals(cmd, "21022")) {
            modeButton.stopLoading();
        }
    }

    public void resetStartButton() {
        startButton.stopLoading();
    }

    public void setButtonsEnabled(boolean enabled) {
        startButton.setEnabled(enabled);
        chargeButton.setEnabled(enabled);
        modeButton.setEnabled(enabled);
    }

    public void setChargeEnabled(boolean enabled) {
        chargeButton.setEnabled(enabled);
    }

    public void setStartEnabled(boolean enabled) {
        startButton.setEnabled(enabled);
    }

    public void setModeEnabled(boolean enabled) {
        modeButton.setEnabled(enabled);
    }

    /** The mode menu opened or closed. */
    public void setModeMenuShown(boolean shown) {
        // setActive marks the mode button while the menu is open. This is separate from loading
        // and from the enabled state.
        modeButton.setActive(shown);
    }

    public void showStartLoading() {
        startButton.startLoading();
    }

    public void showChargeLoading() {
        chargeButton.startLoading();
    }

    public void showModeLoading() {
        modeButton.startLoading();
    }
}
