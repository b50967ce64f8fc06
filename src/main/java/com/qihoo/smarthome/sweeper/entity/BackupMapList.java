/*
 * Wraps a list of BackupMapItem, returned by reference without copying.
 */
package com.qihoo.smarthome.sweeper.entity;

import java.util.List;

public class BackupMapList {
    private List<BackupMapItem> list;

    public List<BackupMapItem> getList() { return list; }
}
