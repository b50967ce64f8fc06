/*
 * Manages three clean-mode buttons mapped to integer modes: sweep 0, sweep-and-mop 1 and mop 2.
 * The constructor binds the buttons and then stores the listener. A click sets the mode, updates
 * which button is selected, and reports the clicked button to the listener. setMode called from
 * code updates the state and the selection without notifying anyone.
 */
package com.qihoo.smarthome.sweeper.ui.panels

import android.view.View
import com.qihoo.smarthome.sweeper2.R

class CleanModeSelector(rootView: View, onButtonClickListener: ControlButtonBase.OnItemClickListener): PanelAnimator(), View.OnClickListener {

    private var sweepButton: ModeButton? = null
    private var mopButton: ModeButton? = null
    private var sweepMopButton: ModeButton? = null

    private var listener: ControlButtonBase.OnItemClickListener? = null
    private var mode: Int = 0 // 默认扫地模式

    /**
     * The fields above are initialised before this block runs, so the buttons bound here are not
     * reset to null afterwards.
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
        updateButtons(mode)
    }

    /**
     * Exactly one button is selected for modes 0 to 2. Any other value selects none.
     */
    fun updateButtons(mode: Int) {
        mopButton?.setSelected(mode == 2)
        sweepButton?.setSelected(mode == 0)
        sweepMopButton?.setSelected(mode == 1)
    }

    fun setOnButtonClickListener(onButtonClickListener: ControlButtonBase.OnItemClickListener) {
        listener = onButtonClickListener
    }

    private fun notifyListener(button: ControlButtonBase?) {
        listener?.onItemClick(button)
    }

    override fun bind(rootView: View) {
        super.bind(rootView)
        sweepButton = ModeButton(rootView.findViewById(R.id.layout_sweep),
            R.drawable.icon_sweep_only_mode_selector, R.string.title_sweep_mode, R.string.desc_sweep_mode)
        mopButton = ModeButton(rootView.findViewById(R.id.layout_mop),
            R.drawable.icon_mop_only_mode_selector, R.string.title_mop_mode, R.string.desc_mop_mode)
        sweepMopButton = ModeButton(rootView.findViewById(R.id.layout_sweep_mop),
            R.drawable.icon_sweep_mop_mode_selector, R.string.title_sweep_mop_mode, R.string.desc_sweep_mop_mode)
        sweepButton?.getRootView()?.setOnClickListener(this)
        mopButton?.getRootView()?.setOnClickListener(this)
        sweepMopButton?.getRootView()?.setOnClickListener(this)


    }

    /**
     * The clicked view is matched by id, so the three layouts need distinct ids. Clicking the
     * button that is already selected still sets the same mode again and notifies the listener.
     */
    override fun onClick(v: View?) {
        if (v?.id == mopButton?.getRootView()?.id) {
            setMode(2)
            notifyListener(mopButton)
        } else if (v?.id == sweepButton?.getRootView()?.id) {
            setMode(0)
            notifyListener(sweepButton)
        } else if (v?.id == sweepMopButton?.getRootView()?.id) {
            setMode(1)
            notifyListener(sweepMopButton)
        }
    }
}
