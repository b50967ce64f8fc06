package com.qihoo.smarthome.sweeper.ui.common;

/**
 * Told each value a settings control picks.
 */
public interface OnItemClickListener {
    void onValueChanged(int value);
}
