/*
 * A Runnable wrapper around the rename dialog fragment's showKeyboard, so that call can be posted
 * or scheduled instead of made inline.
 */
package com.qihoo.smarthome.sweeper.ui.more;

final class ReNameDialogUpdateTask implements Runnable {

    private final ReNameDialogFragment fragment;

    private ReNameDialogUpdateTask(ReNameDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ReNameDialogFragment fragment) {
        return new ReNameDialogUpdateTask(fragment);
    }

    @Override
    public void run() {
        fragment.showKeyboard();
    }
}
