/*
 * Fills the status line under the title from a Sweeper. It shows offline when getOnline() is 0;
 * otherwise it shows the entry of sweeper_state_titles at index getState(). The battery percentage
 * is shown in both cases.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper2.R;

/**
 * The line under the title: what the device does and its battery.
 */
public class PromptBar extends ControlButtonBase {

    private final TextView statusText;
    private final TextView batteryText;

    public PromptBar(View root) {
        super(root);
        statusText = root.findViewById(R.id.text_device_status);
        batteryText = root.findViewById(R.id.text_battery);
    }

    public void update(Sweeper sweeper) {
        // A null sweeper leaves both texts as they were.
        if (sweeper == null) {
            return;
        }
        if (sweeper.getOnline() == 0) {
            statusText.setText(R.string.offline);
        } else {
            String[] states = rootView.getResources().getStringArray(R.array.sweeper_state_titles);
            int state = sweeper.getState();
            // A state outside the array, such as -1 or one past its end, shows empty text instead
            // of throwing.
            statusText.setText(state >= 0 && state < states.length ? states[state] : "");
        }
        setBattery(sweeper.getBatteryUse());
    }

    public void setBattery(int battery) {
        // battery_percent is a format string that is filled with the battery number.
        batteryText.setText(rootView.getContext().getString(R.string.battery_percent, battery));
    }

    public void setStatusText(String text) {
        statusText.setText(text);
    }
}
