/*
 * Manages a two-option order selector, with custom mode as 1 and auto mode as 0, and bind starts
 * it in custom mode. Tapping the other option switches the mode and notifies the listener with
 * that button. Tapping the option that is already selected calls slideOut instead and sends no
 * notification. setAutoOrder and setMode change the selection silently.
 */
package com.qihoo.smarthome.sweeper.ui.panels

import android.view.View
import com.qihoo.smarthome.sweeper2.R

class OrderSelector(rootView: View, onButtonClickListener: ControlButtonBase.OnItemClickListener):
    PanelAnimator(), View.OnClickListener {

    private var customButton: ModeButton? = null
    private var autoButton: ModeButton? = null

    private var listener: ControlButtonBase.OnItemClickListener? = null
    private var mode: Int = CUSTOM_MODE // 默认自定义模式
    private var autoOrder = true
    companion object {
        const val CUSTOM_MODE = 1
        const val AUTO_MODE = 0
    }
    /**
     * bind selects custom mode, and because mode is declared above this block, that value is not
     * overwritten by a later initialiser.
     */
    init {
        bind(rootView)
        setOnButtonClickListener(onButtonClickListener)
    }

    fun getMode(): Int {
        return mode
    }

    fun setMode(mode: Int) {
        this.mode = mode
        customButton?.setSelected(mode == CUSTOM_MODE)
        autoButton?.setSelected(mode == AUTO_MODE)
    }

    fun setAutoOrder(auto: Boolean) {
        autoOrder = auto
        // Maps the flag to a mode: true gives AUTO_MODE (0) and false gives CUSTOM_MODE (1).
        setMode(if (autoOrder) AUTO_MODE else CUSTOM_MODE)
    }

    fun setOnButtonClickListener(onButtonClickListener: ControlButtonBase.OnItemClickListener) {
        this.listener = onButtonClickListener
    }

    private fun notifyListener(button: ControlButtonBase?) {
        listener?.onItemClick(button)
    }


    override fun bind(rootView: View) {
        super.bind(rootView)
        customButton = ModeButton(rootView.findViewById(R.id.layout_sweep_order_custom),
            R.drawable.icon_sweep_order_custom, R.string.title_sweep_order_custom, R.string.desc_sweep_order_custom)
        autoButton = ModeButton(rootView.findViewById(R.id.layout_sweep_order_auto),
            R.drawable.icon_sweep_order_auto, R.string.title_sweep_order_auto, R.string.desc_sweep_order_auto)
        customButton?.getRootView()?.setOnClickListener(this)
        autoButton?.getRootView()?.setOnClickListener(this)
        // Makes the initial state consistent, with custom mode stored and its button shown as
        // selected.
        setMode(CUSTOM_MODE)
    }

    override fun onClick(v: View) {
        if (v.id == customButton?.getRootView()?.id) {
            // For example, in auto mode a tap on custom sets mode 1 and reports customButton, and
            // a second tap on custom then only calls slideOut.
            if (getMode() == CUSTOM_MODE) {
                slideOut()
            } else {
                setMode(CUSTOM_MODE)
                notifyListener(customButton)
            }

        } else if (v.id == autoButton?.getRootView()?.id) {
            if (getMode() == AUTO_MODE) {
                slideOut()
            } else {
                setMode(AUTO_MODE)
                notifyListener(autoButton)
            }

        }
    }
}
