/*
 * Slides a panel in from the left and back out, and toggles the surrounding root's visibility
 * around each animation. bind must run first to set both views, and a click on the root slides the
 * panel out. The root is shown when slide-in starts and hidden only when slide-out ends.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.qihoo.smarthome.sweeper2.R;

public class PanelAnimator {
    private View panelRoot;
    private View panel;

    protected void bind(View root) {
        panelRoot = root;
        panelRoot.setOnClickListener(this::onPanelClick);
        panel = root.findViewById(R.id.layout_panel);
    }

    private void onPanelClick(View view) {
        slideOut();
    }

    public boolean isVisible() {
        return panelRoot.getVisibility() == View.VISIBLE;
    }

    public void slideIn() {
        panel.post(PanelSlideInTask.create(this));
    }

    final void startSlideIn() {
        int width = panel.getWidth();
        // Places the panel one full width to the left, for example -300 for a width of 300, then
        // animates it to 0 over 500 ms.
        panel.setTranslationX(-width);
        panel.animate()
                .setDuration(500)
                .translationX(0)
                .withStartAction(this::showRoot);
    }

    final void showRoot() {
        panelRoot.setVisibility(View.VISIBLE);
    }

    public void slideOut() {
        panel.post(this::startSlideOut);
    }

    private void startSlideOut() {
        int width = panel.getWidth();
        panel.animate()
                .setDuration(500)
                .translationX(-width)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(this::hideRoot);
    }

    final void hideRoot() {
        panelRoot.setVisibility(View.GONE);
    }
}
