package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;

/**
 * Base of the small view holders of the screens: a root view and the listener types they share.
 */
public class ControlButtonBase {

    protected View rootView;

    public ControlButtonBase() {
    }

    public ControlButtonBase(View rootView) {
        this.rootView = rootView;
    }

    public View getView() {
        return rootView;
    }

    public View getRootView() {
        return rootView;
    }

    /** The item was clicked. */
    public interface OnItemClickListener {
        void onItemClick(ControlButtonBase item);
    }

    /** The item was tapped (also while it shows its loading state). */
    public interface OnItemTapListener {
        void onItemTap(ControlButtonBase item);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ControlButtonBase item, boolean checked);
    }

    /** The buttons of the sweep control bar. */
    public interface SweepActionListener {
        void onStartSweep();

        default void onPauseSweep() {
        }

        default void onResumeSweep() {
        }

        default void onStartCharge() {
        }

        default void onPauseCharge() {
        }

        default void onModeClick() {
        }
    }
}
