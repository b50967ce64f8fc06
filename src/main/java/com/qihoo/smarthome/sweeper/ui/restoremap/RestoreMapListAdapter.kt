/*
 * A RecyclerView adapter for a flat list that mixes group headers and backup-map rows. setItems
 * replaces the list and remembers which header is the regular group (type 0) and which is the
 * favorites group. onBindViewHolder fills map rows and routes delete, rename, favorite and use
 * taps to the optional listeners along with the row position. removeItem drops a map row,
 * decrements the matching header's count, removes the header once it reaches zero, and rebinds the
 * following rows so their positions stay current.
 */
package com.qihoo.smarthome.sweeper.ui.restoremap

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.smarthome.sweeper2.R

class RestoreMapListAdapter(private val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These callbacks are read when a click happens, so they can be assigned after rows are bound;
     * a null callback makes that tap do nothing.
     */
    var deleteListener: ((item: RestoreMapItem, position: Int) -> Unit)? = null
    var renameListener: ((item: RestoreMapItem, position: Int) -> Unit)? = null
    var favoriteListener: ((item: RestoreMapItem, position: Int) -> Unit)? = null
    var useListener: ((item: RestoreMapItem, position: Int) -> Unit)? = null
    /**
     * The row whose backup cleanId equals this value shows a disabled "using" button.
     */
    var usingCleanId: String? = null
    private val items = arrayListOf<RestoreListItem>()

    /**
     * These header references are set by setItems and used by removeItem to find the header whose
     * count must shrink.
     */
    private var regularGroup: FavoriteGroupItem? = null
    private var favoriteGroup: FavoriteGroupItem? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View
        return when (viewType) {
            TYPE_CONTENT -> {
                view = inflater.inflate(R.layout.item_restore_map_list_content_style2, parent, false);
                ContentViewHolder(view);
            }
            else -> {
                view = inflater.inflate(R.layout.item_restore_map_list_group_style2, parent, false);
                GroupViewHolder(view);
            }
        }
    }

    /**
     * Any item that is not a RestoreMapItem is laid out as a group header.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is FavoriteGroupItem -> TYPE_GROUP
            is RestoreMapItem -> TYPE_CONTENT
            else -> TYPE_GROUP
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // A holder and item of different kinds match neither branch, so that holder is left as it
        // was.
        if (holder is GroupViewHolder && item is FavoriteGroupItem) {
            //分组
            holder.titleView.text = item.label;
        } else if (holder is ContentViewHolder && item is RestoreMapItem) {
            //内容
            holder.nameView.text = item.getDisplayName();
            holder.timeView.text = item.getFormattedTime();
            // isCollection 0 means not favorited; any other value shows the favorite icon.
            if (item.backupMapItem.isCollection == 0) {
                holder.favoriteView.setImageResource(R.drawable.icon_restore_map_not_favorite);
            } else {
                holder.favoriteView.setImageResource(R.drawable.icon_restore_map_favorite);
            }
            // PictureDrawable draws a recorded Picture, which hardware-accelerated canvases did
            // not support on older Android versions, so this view is forced to render in software.
            holder.mapImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            holder.mapImageView.setImageDrawable(item.preview);

            // The lambda captures the position passed to this bind, which is why removeItem
            // rebinds the rows after a removal.
            holder.deleteView.setOnClickListener {
                deleteListener?.invoke(item, position);
            }
            holder.renameView.setOnClickListener {
                renameListener?.invoke(item, position);
            }
            holder.favoriteView.setOnClickListener {
                favoriteListener?.invoke(item, position);
            }
            holder.useView.setOnClickListener {
                useListener?.invoke(item, position);
            }

            if (usingCleanId == item.backupMapItem.cleanId) {
                holder.useView.isEnabled = false;
                holder.useView.setText(context?.getString(R.string.using));
            } else {
                holder.useView.isEnabled = true;
                holder.useView.setText(context?.getString(R.string.use_this_map));
            }
        }
    }

    fun setItems(data: List<RestoreListItem>) {
        items.clear();
        items.addAll(data);

        // A header with type null or any nonzero type becomes the favorites group, and type 0
        // becomes the regular group; when several headers qualify, the last one wins.
        for (item in items) {
            when (item) {
                is FavoriteGroupItem -> {
                    if (item.type == null) {
                        favoriteGroup = item;
                    } else if (item.type == 0) {
                        regularGroup = item;
                    } else {
                        favoriteGroup = item;
                    }
                }
            }
        }
    }

    fun refreshItem(position: Int) {
        notifyItemChanged(position);
    }

    /**
     * Returns false for an out-of-range position or when any exception is thrown, and true once
     * the row is removed.
     */
    fun removeItem(position: Int): Boolean {
        try {
            if (position < 0 || items.size <= position) {
                return false;
            }
            val item = items.removeAt(position);
            notifyItemRemoved(position);
            if (item is RestoreMapItem) {
                val favoriteType = item.backupMapItem.isCollection;
                // Example: a row with isCollection 1, when the regular group's type is 0, is
                // charged to favoriteGroup; a row with isCollection 0 is charged to regularGroup.
                val remainGroup = if (favoriteType == regularGroup?.type) {
                    regularGroup;
                } else {
                    favoriteGroup;
                }
                if (remainGroup != null) {
                    // The header is looked up after the row is removed, so its index already
                    // reflects the shifted list.
                    val index = items.indexOf(remainGroup);
                    if (index != -1) {
                        // Example: a header count of 1 drops to 0, so the now-empty header row is
                        // removed too.
                        remainGroup.count--;
                        if (remainGroup.count == 0L) {
                            //没有内容了，remove掉
                            items.removeAt(index);
                            notifyItemRemoved(index);
                        }
                        // Rebinds from the header's old index to the end so the positions captured
                        // by the click lambdas are refreshed; with 5 items and index 2, rows 2 to
                        // 4 are rebound.
                        notifyItemRangeChanged(index, items.size - index);
                    }
                }
            }
            return true;
        } catch (e: Exception) {
        }
        return false;
    }

    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView = itemView.findViewById<TextView>(R.id.text_title)
    }

    class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView = itemView.findViewById<TextView>(R.id.text_name);
        val timeView = itemView.findViewById<TextView>(R.id.text_time);
        val useView = itemView.findViewById<TextView>(R.id.text_use);
        val deleteView = itemView.findViewById<ImageView>(R.id.text_delete);
        val renameView = itemView.findViewById<ImageView>(R.id.text_rename);
        val favoriteView = itemView.findViewById<ImageView>(R.id.text_favorite);
        val mapImageView = itemView.findViewById<ImageView>(R.id.image_map);
    }

    companion object {
        /**
         * These values are returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private const val TYPE_GROUP = 0;
        private const val TYPE_CONTENT = 1;
    }

}
