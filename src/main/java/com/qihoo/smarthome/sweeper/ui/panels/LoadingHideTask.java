/*
 * Runnable that, when run from the view's queue, stops the given LoadingView's animation and hides
 * it.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

final class LoadingHideTask implements Runnable {
    private final LoadingView view;

    private LoadingHideTask(LoadingView view) {
        this.view = view;
    }

    public static Runnable create(LoadingView view) {
        return new LoadingHideTask(view);
    }

    @Override
    public void run() {
        view.hideAnimation();
    }
}
