/*
 * Shows one card per SweepArea with its name and three setting rows (suction mode, mop water
 * amount, clean count), and lets taps cycle each setting in place on the area objects from the
 * given list. ItemViewHolder builds its three RowViewHolders once, then bind refreshes text,
 * visibility and click handlers for whichever area the recycled holder now shows. Unset values
 * (null mode, zero counts) are displayed as auto, low and 1, and any tap writes those same
 * defaults into all unset fields of that area. The waterPumpSupported and sweeping flags are read
 * at bind time, so they should be set before the list is attached.
 */
package com.qihoo.smarthome.sweeper.ui.dialog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qihoo.smarthome.sweeper.entity.SweepArea
import com.qihoo.smarthome.sweeper2.R

/**
 * The list is kept by reference, not copied, so taps change the caller's SweepArea objects
 * directly.
 */
class RoomAttributeAdapter(data: List<SweepArea>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var waterPumpSupported = false
    var sweeping = false
    private val sweepAreas = data

    var onNameClick: ((SweepArea) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItem(parent, viewType)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItem is the only holder factory; viewType is ignored and
        // every row uses one layout.
        bindItem(viewHolder as ItemViewHolder, position)
    }

    fun createItem(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.item_set_room_attribute, parent, false)
        return ItemViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return sweepAreas.size
    }

    fun bindItem(viewHolder: ItemViewHolder, position: Int) {
        viewHolder.bind(sweepAreas[position])
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.text_name)
        val windModeRow: RowViewHolder
        val waterPumpRow: RowViewHolder
        val cleanTimesRow: RowViewHolder

        init {
            // This text is replaced by the area's name on every bind.
            titleView.text = "房间1"
            windModeRow = RowViewHolder(itemView.findViewById(R.id.layout_wind_mode))
            windModeRow.setTitle(itemView.context.getString(R.string.suction_level_for_sweeping))
            waterPumpRow = RowViewHolder(itemView.findViewById(R.id.layout_water_pump))
            waterPumpRow.setTitle(itemView.context.getString(R.string.water_amount_for_mopping))
            cleanTimesRow = RowViewHolder(itemView.findViewById(R.id.layout_sweep_times))
            cleanTimesRow.setTitle(itemView.context.getString(R.string.cleaning_times))
        }

        fun bind(sweepArea: SweepArea) {
            // Set on every bind, not only when hiding, because a recycled holder may still carry
            // the other state.
            waterPumpRow.rootView.visibility = if (waterPumpSupported) View.VISIBLE else View.GONE
            titleView.text = sweepArea.base64Name
            // Handlers are reattached on each bind so they capture the area now shown rather than
            // the one a recycled holder showed before.
            titleView.setOnClickListener { onNameClick?.invoke(sweepArea) }
            windModeRow.setDesc(modeLabel(itemView.context, sweepArea.windMode))
            waterPumpRow.setDesc(suctionLevelLabel(itemView.context, sweepArea.waterPump))
            cleanTimesRow.setDesc(cleanTimesLabel(itemView.context, sweepArea.cleanTimes))
            // Only the clean-times row is disabled while sweeping; a disabled root view performs
            // no clicks.
            cleanTimesRow.setEnabled(!sweeping)
            windModeRow.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Example: a null mode is shown as auto, and nextWindMode(null) gives
                    // "strong", the same step auto itself would take.
                    sweepArea.windMode = nextWindMode(sweepArea.windMode)
                    applyDefaults(sweepArea)
                    windModeRow.setDesc(modeLabel(itemView.context, sweepArea.windMode))
                }
            })
            waterPumpRow.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Cycles the water amount through 1..3
                    if (sweepArea.waterPump == 0) {
                        sweepArea.waterPump = 1
                    }
                    sweepArea.waterPump += 1
                    if (sweepArea.waterPump > 3) {
                        sweepArea.waterPump = 1
                    }
                    applyDefaults(sweepArea)
                    waterPumpRow.setDesc(suctionLevelLabel(itemView.context, sweepArea.waterPump))
                }
            })
            cleanTimesRow.rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Toggles between 1 and 2; an unset 0 counts as 1, so the first tap gives 2,
                    // and any value of 2 or more drops to 1.
                    if (sweepArea.cleanTimes == 0 || sweepArea.cleanTimes == 1) {
                        sweepArea.cleanTimes = 2
                    } else {
                        sweepArea.cleanTimes = 1
                    }
                    applyDefaults(sweepArea)
                    cleanTimesRow.setDesc(cleanTimesLabel(itemView.context, sweepArea.cleanTimes))
                }
            })
        }

        /**
         * Runs after each tap so that changing one setting also stores the displayed defaults in
         * the other unset fields, e.g. tapping clean times on a blank area also stores windMode
         * "auto" and waterPump 1.
         */
        private fun applyDefaults(sweepArea: SweepArea) {
            if (sweepArea.windMode == null || sweepArea.windMode.isEmpty()) {
                sweepArea.windMode = "auto"
            }
            if (sweepArea.waterPump == 0) {
                sweepArea.waterPump = 1
            }
            if (sweepArea.cleanTimes == 0) {
                sweepArea.cleanTimes = 1
            }
        }

        /**
         * The cycle is quiet, auto, strong, max, then back to quiet; null or any unknown mode goes
         * to "strong".
         */
        private fun nextWindMode(mode: String?): String {
            when (mode) {
                "quiet" -> return "auto"
                "auto" -> return "strong"
                "strong" -> return "max"
                "max" -> return "quiet"
            }
            return "strong"
        }

        private fun modeLabel(context: Context, mode: String?): String {
            when (mode) {
                "strong" -> return context.getString(R.string.mode_strong)
                "quiet" -> return context.getString(R.string.mode_quiet)
                "auto" -> return context.getString(R.string.mode_auto)
                "max" -> return context.getString(R.string.mode_max)
            }
            return context.getString(R.string.mode_auto)
        }

        private fun suctionLevelLabel(context: Context, level: Int): String {
            when (level) {
                1 -> return context.getString(R.string.low)
                2 -> return context.getString(R.string.middle)
                3 -> return context.getString(R.string.high)
            }
            // Zero and any value outside 1..3 read as low, matching the default of 1 that
            // applyDefaults stores.
            return context.getString(R.string.low)
        }

        private fun cleanTimesLabel(context: Context, count: Int): String {
            // An unset count of 0 is shown as 1, the same value applyDefaults would store.
            if (count == 0) {
                return "1" + context.getString(R.string.unit_count)
            }
            return count.toString() + context.getString(R.string.unit_count)
        }
    }

    /**
     * Wraps one included row layout that has a title and a description TextView.
     */
    inner class RowViewHolder(val rootView: View) {
        private val titleView: TextView = rootView.findViewById(R.id.text_title)
        private val descView: TextView = rootView.findViewById(R.id.text_desc)
        fun setTitle(title: String) {
            titleView.text = title
        }

        fun setDesc(desc: String) {
            descView.text = desc
        }

        fun setEnabled(enabled: Boolean) {
            rootView.isEnabled = enabled
            descView.isEnabled = enabled
        }
    }
}
