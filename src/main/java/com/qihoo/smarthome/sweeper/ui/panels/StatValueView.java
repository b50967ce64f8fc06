/*
 * Binds the value, unit and title TextViews of a stat tile. Title and unit are set at
 * construction; value and unit can be updated later.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper2.R;

public class StatValueView extends ControlButtonBase {
    private TextView valueText;
    private TextView unitText;
    private TextView titleText;

    public StatValueView(View root, String title, String unit) {
        rootView = root;
        valueText = (TextView) root.findViewById(R.id.text_value);
        unitText = (TextView) root.findViewById(R.id.text_unit);
        titleText = (TextView) root.findViewById(R.id.text_title);
        titleText.setText(title);
        unitText.setText(unit);
    }

    public StatValueView(View root, int title, String unit) {
        rootView = root;
        valueText = (TextView) root.findViewById(R.id.text_value);
        unitText = (TextView) root.findViewById(R.id.text_unit);
        titleText = (TextView) root.findViewById(R.id.text_title);
        // This overload passes a string resource id, which TextView resolves itself.
        titleText.setText(title);
        unitText.setText(unit);
    }

    public void setValue(String value) {
        valueText.setText(value);
    }

    public void setUnit(String unit) {
        unitText.setText(unit);
    }
}
