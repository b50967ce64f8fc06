package com.qihoo.smarthome.sweeper.controller;

/**
 * A settings screen as the command presenter sees it: a SweeperListener that reads device
 * properties (onSweeperUpdated, onPropertyChanged) and command replies (onCmdResponse).
 */
public interface SettingsView extends SweeperListener {
}
