/*
 * Wires the shared title bar found under a given root. Back runs interceptBackPress and finishes
 * the host activity unless that returns true. The title is set, and the plus button is shown or
 * hidden and routed to the overridable onPlusClick.
 */
package com.qihoo.smarthome.sweeper.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper2.R;

/**
 * A page with the common title bar (layout_title_bar: back, title, optional plus button).
 */
public class BaseTitleFragment extends BaseFragment {

    /**
     * Null until setupTitleBar runs, or when the layout lacks the button; setPlusImageResource
     * then does nothing.
     */
    private ImageView plusButton;

    public void setupTitleBar(View root, String title, boolean showPlus) {
        View back = root.findViewById(R.id.button_title_back);
        if (back != null) {
            back.setOnClickListener(v -> {
                if (!interceptBackPress()) {
                    finishHostActivity();
                }
            });
        }
        TextView titleText = root.findViewById(R.id.text_title_bar);
        if (titleText != null) {
            titleText.setText(title);
        }
        plusButton = root.findViewById(R.id.button_title_plus);
        if (plusButton != null) {
            plusButton.setVisibility(showPlus ? View.VISIBLE : View.GONE);
            plusButton.setOnClickListener(v -> onPlusClick());
        }
    }

    /**
     * Setup must come first so plusButton is assigned before its image is set.
     */
    public void setupTitleBar(View root, String title, boolean showPlus, int plusImageRes) {
        setupTitleBar(root, title, showPlus);
        setPlusImageResource(plusImageRes);
    }

    public void setPlusImageResource(int resId) {
        if (plusButton != null) {
            plusButton.setImageResource(resId);
        }
    }

    /**
     * The plus button of the title bar was tapped.
     */
    public void onPlusClick() {
    }
}
