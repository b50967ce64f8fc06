package com.qihoo.smarthome.sweeper.ui.more;

import android.graphics.drawable.Drawable;

import com.qihoo.smarthome.sweeper.entity.BackupMapItem;

/**
 * One row of the backup-map list: the server item and the thumbnail drawn from its record.
 */
public class BackupMapData {

    private final BackupMapItem item;

    private final Drawable thumbnail;

    public BackupMapData(BackupMapItem item, Drawable thumbnail) {
        this.item = item;
        this.thumbnail = thumbnail;
    }

    public BackupMapItem getItem() {
        return item;
    }

    public Drawable getThumbnail() {
        return thumbnail;
    }
}
