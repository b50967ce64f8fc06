/*
 * Wraps one BackupMapItem as a content row of the restore list. It carries an optional preview
 * drawable assigned from outside, and derives the display name and time text shown by the adapter.
 */
package com.qihoo.smarthome.sweeper.ui.restoremap

import android.graphics.drawable.PictureDrawable
import android.text.format.DateFormat
import com.qihoo.smarthome.sweeper.SweeperApplication
import com.qihoo.smarthome.sweeper.entity.BackupMapItem
import com.qihoo.smarthome.sweeper2.R
import java.util.Date

class RestoreMapItem(val backupMapItem: BackupMapItem) : RestoreListItem() {

    var preview: PictureDrawable? = null;

    fun getDisplayName(): String {
        // An empty map name falls back to the generic "my map" string.
        if (backupMapItem.mapName.isEmpty()) {
            return SweeperApplication.getInstance().getString(R.string.my_map);
        } else {
            return backupMapItem.mapName;
        }
    }

    fun getFormattedTime(): String {
        // startTime is treated as seconds and multiplied by 1000 for Date's milliseconds, so a
        // startTime of 60 formats as one minute past the epoch, in the device's default time zone.
        return DateFormat.format("yyyy年MM月dd日  HH:mm", Date(backupMapItem.startTime * 1000)).toString();
    }
}
