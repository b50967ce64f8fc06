package com.qihoo.smarthome.sweeper.ui.restoremap

/**
 * A row of the restore-map list: a group header (FavoriteGroupItem) or a map (RestoreMapItem).
 */
open class RestoreListItem
