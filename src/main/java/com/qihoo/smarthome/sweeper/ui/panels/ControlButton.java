/*
 * Wraps a panel button's views, setting the title and icon at construction. The root's click
 * listener is built by SweepMenuDelegateListener from this button and the given listener.
 * handleClick passes a click on only while the root is enabled and no load is running.
 * startLoading swaps the icon for a progress view and blocks clicks until stopLoading. setEnabled
 * also dims the whole button.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper2.R;

/**
 * A button of the panels (layout_control_button): icon, title, badge and a loading state.
 * Clicks reach the listener while the button is enabled and not loading.
 */
public class ControlButton extends ControlButtonBase {

    private final ImageView iconView;
    private final TextView titleView;
    private final View badgeView;
    private final View loadingView;
    /**
     * Set and cleared only by startLoading and stopLoading; while it is true, handleClick drops
     * clicks.
     */
    private boolean loading = false;

    public ControlButton(View root, int iconRes, int titleRes, OnItemClickListener listener) {
        // Resolves the string resource with the root's context, then delegates to the String
        // constructor.
        this(root, iconRes, root.getContext().getString(titleRes), listener);
    }

    public ControlButton(View root, int iconRes, String title, OnItemClickListener listener) {
        super(root);
        iconView = root.findViewById(R.id.image_button_icon);
        titleView = root.findViewById(R.id.text_button_title);
        badgeView = root.findViewById(R.id.view_button_badge);
        loadingView = root.findViewById(R.id.progress_button_loading);
        setTextAndIcon(title, iconRes);
        root.setOnClickListener(SweepMenuDelegateListener.create(this, listener));
    }

    void handleClick(OnItemClickListener listener, View view) {
        // A null listener, a disabled root or a running load drops the click.
        if (listener != null && rootView.isEnabled() && !loading) {
            listener.onItemClick(this);
        }
    }

    void handleTap(OnItemTapListener listener, View view) {
        // Unlike handleClick, this ignores the enabled and loading states.
        if (listener != null) {
            listener.onItemTap(this);
        }
    }

    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnabled(boolean enabled) {
        rootView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        // Disabled buttons are drawn at 40% opacity.
        rootView.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTextAndIcon(String title, int iconRes) {
        titleView.setText(title);
        iconView.setImageResource(iconRes);
    }

    public void setBadgeVisible(boolean visible) {
        badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the button as pressed-on (for example while its panel is open). */
    public void setActive(boolean active) {
        rootView.setSelected(active);
        iconView.setSelected(active);
    }

    public void startLoading() {
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the icon's space, so the layout does not shift while loading.
        iconView.setVisibility(View.INVISIBLE);
    }

    public void stopLoading() {
        loading = false;
        loadingView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
    }

    public boolean isLoading() {
        return loading;
    }
}
