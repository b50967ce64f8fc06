/*
 * A group header row in the restore-map list, holding a type and a mutable item count. The label
 * chooses the "added" or "not" favorites string from the type and appends the count, for example
 * "… (5)".
 */
package com.qihoo.smarthome.sweeper.ui.restoremap

import com.qihoo.smarthome.sweeper.SweeperApplication
import com.qihoo.smarthome.sweeper2.R

class FavoriteGroupItem(val type: Int?, var count: Long) : RestoreListItem() {

    val label: String
        get() {
            // Only type 0 gets the "not" label; null and every other value get the "added" label.
            return if (type == null || type != 0) {
                SweeperApplication.getInstance().getString(R.string.map_restore_favorites_added) + " (${count})"
            } else {
                SweeperApplication.getInstance().getString(R.string.map_restore_favorites_not) + " (${count})"
            }
        }
}
