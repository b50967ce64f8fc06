/*
 * Runnable that starts a PanelAnimator's slide-in when the message posted to the panel runs.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

final class PanelSlideInTask implements Runnable {
    private final PanelAnimator panel;

    private PanelSlideInTask(PanelAnimator panel) {
        this.panel = panel;
    }

    public static Runnable create(PanelAnimator panel) {
        return new PanelSlideInTask(panel);
    }

    @Override
    public void run() {
        panel.startSlideIn();
    }
}
