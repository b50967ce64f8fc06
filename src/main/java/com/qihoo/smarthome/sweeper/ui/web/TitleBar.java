/*
 * Wraps an existing title bar view. The constructor finds its title text, back button and plus
 * button by id and hides the plus button. Callers then set the title text and the back button's
 * click handler.
 */
package com.qihoo.smarthome.sweeper.ui.web;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper2.R;

class TitleBar {

    private View rootView;
    private TextView titleText;
    private ImageView backButton;
    private ImageView plusButton;

    public TitleBar(View root) {
        rootView = root;
        titleText = root.findViewById(R.id.text_title);
        backButton = root.findViewById(R.id.image_back);
        plusButton = root.findViewById(R.id.image_plus);
        // The plus button is hidden at construction, and nothing here shows it again.
        plusButton.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

}
