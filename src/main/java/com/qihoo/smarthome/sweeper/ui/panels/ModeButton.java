/*
 * Builds one selectable option row: the constructor fills the icon, title and description from
 * resource ids. The selected state is held on the root view and copied onto the icon so that both
 * draw their selected look.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper2.R;

/**
 * One choice of a selector panel (layout_mode_button): icon, title, description; selected or not.
 */
public class ModeButton extends ControlButtonBase {

    private final ImageView iconView;

    public ModeButton(View root, int iconRes, int titleRes, int descRes) {
        super(root);
        iconView = root.findViewById(R.id.image_mode_icon);
        iconView.setImageResource(iconRes);
        ((TextView) root.findViewById(R.id.text_mode_title)).setText(titleRes);
        ((TextView) root.findViewById(R.id.text_mode_desc)).setText(descRes);
    }

    public void setSelected(boolean selected) {
        // Both views are set, because the icon keeps its own selected state, separate from the
        // row's.
        rootView.setSelected(selected);
        iconView.setSelected(selected);
    }

    public boolean isSelected() {
        return rootView.isSelected();
    }
}
