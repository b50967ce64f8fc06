package com.qihoo.smarthome.sweeper.ui.panels

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.qihoo.smarthome.sweeper2.R

// 带CheckBox的面板项
class CheckBoxItem(rootView: View, text: String?, listener: ControlButtonBase.OnItemClickListener?): ControlButtonBase(rootView) {

    private val checkBox: CheckBox

    init {
        (rootView.findViewById<TextView>(R.id.text_title)).text = text
        checkBox = rootView.findViewById(R.id.check_box)
        // The box is toggled before notifying, so isChecked in the listener reads the new state.
        // setChecked() does not notify.
        rootView.setOnClickListener {
            checkBox.toggle()
            listener?.onItemClick(this)
        }
    }

    fun setChecked(checked: Boolean) {
        checkBox.isChecked = checked
    }

    val isChecked: Boolean
        get() = checkBox.isChecked

    /**
     * GONE rather than INVISIBLE, so a hidden item takes no layout space.
     */
    fun setItemVisible(visible: Boolean) {
        rootView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
