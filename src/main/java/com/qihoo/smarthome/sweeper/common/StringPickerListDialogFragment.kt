/*
 * Shows a list of strings as a full-width dialog anchored to the bottom of the screen, and marks
 * the row at the stored index as selected. onCreate reads the list, index and title from the
 * fragment arguments. onViewCreated wires the title, the dismiss handlers and a RecyclerView
 * backed by the inner adapter. onActivityCreated reshapes the dialog window. Tapping a row reports
 * its position to the listener set through setOnItemClickListener and then dismisses the dialog;
 * the adapter reads that field at click time, so it may be set any time before a row is tapped.
 */
package com.qihoo.smarthome.sweeper.common

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.smarthome.sweeper.ui.listener.OnItemClickListener
import com.qihoo.smarthome.sweeper2.R
import kotlinx.android.synthetic.main.fragment_string_picker_list_dialog.*

class StringPickerListDialogFragment : BaseDialogFragment() {

    private var items: List<String>? = null
    // Position of the preselected row; stays 0 when the "index" argument is absent, so the first
    // row is marked.
    private var index = 0
    private var title: String? = null
    private var listener: OnItemClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Missing keys leave items and title null; a null list later becomes an empty adapter,
            // and a null title leaves the title text empty.
            this.items = it.getStringArrayList("display_list")
            this.index = it.getInt("index")
            this.title = it.getString("title")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_string_picker_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Touches that reach the root view without being consumed by a child dismiss the dialog,
        // so the root acts as a tap-outside area.
        view.setOnClickListener { dismissAllowingStateLoss() }
        btn_cancel.setOnClickListener { dismissAllowingStateLoss() }
        text_title.text = title
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = PickerAdapter(items ?: ArrayList())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The feature request must come before super, because DialogFragment.onActivityCreated
        // installs the content view on the dialog, and window features can't be requested after
        // that.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)

        val window = dialog!!.window

        if (window != null) {
            val windowParams = window.attributes
            // BOTTOM gravity, MATCH_PARENT width and a transparent window background together give
            // a full-width sheet at the screen bottom that shows only the layout's own background.
            windowParams.gravity = Gravity.BOTTOM
            window.attributes = windowParams

            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private inner class PickerAdapter(data: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var items: List<String> = data

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return PickerViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_string_picker_list, viewGroup, false))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is PickerViewHolder) {
                // Only the row whose position equals the preselected index is bound as selected;
                // for example, index 2 marks the third row.
                holder.bind(items[position], this@StringPickerListDialogFragment.index == position)

                holder.itemView.setOnClickListener {
                    // The position captured at bind time is passed, and the list never changes
                    // after the adapter is created, so the position stays valid.
                    listener?.onItemClick(position)
                    this@StringPickerListDialogFragment.dismissAllowingStateLoss()
                }
            }
        }
    }

    private inner class PickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.text_title)
        private val iconView: ImageView = itemView.findViewById(R.id.image_icon)

        fun bind(title: String, selected: Boolean) {
            titleView.text = title
            iconView.isSelected = selected
        }
    }
}
