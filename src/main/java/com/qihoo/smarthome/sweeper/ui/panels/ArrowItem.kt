/*
 * Binds a panel row's title, description and right arrow from rootView. The arrow starts visible
 * only when a click listener is given, and a tap on the row reports this item to that listener.
 */
package com.qihoo.smarthome.sweeper.ui.panels

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.smarthome.sweeper2.R

class ArrowItem(rootView: View, title: String?, desc: String?, listener: ControlButtonBase.OnItemClickListener?): ControlButtonBase(rootView) {
    private val titleView: TextView
    private val descView: TextView
    private val arrowView: ImageView

    init {
        titleView = rootView.findViewById(R.id.text_title)
        descView = rootView.findViewById(R.id.text_desc)
        arrowView = rootView.findViewById(R.id.image_right_arrow)
        titleView.text = title
        descView.text = desc
        arrowView.visibility = if (listener == null) View.GONE else View.VISIBLE
        rootView.setOnClickListener {
            listener?.onItemClick(this)
        }
    }

    fun setDesc(desc: String?) {
        // The text is posted to the view's queue rather than set directly, so it appears on a
        // later UI pass, and getDesc called right after can still return the old text.
        descView.post {
            descView.text = desc
        }
    }

    fun getDesc(): CharSequence {
        return descView.text
    }

    fun setItemVisible(visible: Boolean) {
        rootView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setArrowVisible(visible: Boolean) {
        arrowView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
