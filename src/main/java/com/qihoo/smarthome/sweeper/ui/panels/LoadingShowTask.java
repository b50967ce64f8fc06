/*
 * Runnable that, when run, makes the given LoadingView visible and starts its frame animation.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

final class LoadingShowTask implements Runnable {
    private final LoadingView view;

    private LoadingShowTask(LoadingView view) {
        this.view = view;
    }

    public static Runnable create(LoadingView view) {
        return new LoadingShowTask(view);
    }

    @Override
    public void run() {
        view.showAnimation();
    }
}
