package com.qihoo.smarthome.sweeper.ui.listener;

/** Called with the position of the item the user picked. */
public interface OnItemClickListener {
    void onItemClick(int index);
}
