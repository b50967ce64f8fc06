/*
 * Shows a bottom dialog with a cyclic wheel of volume levels from 10 to 100 percent in steps of
 * 10, starting at the level from the "vol" argument. VolumeAdapter feeds the wheel through its
 * a(i) and a() overrides, which return the item at i and the item count. Confirm sends the
 * selected wheel index to the listener and closes the dialog. Cancel, or a tap on the root view,
 * only closes it.
 */
package com.qihoo.smarthome.sweeper.huawei.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import com.contrarywind.a.a_2
import com.contrarywind.view.WheelView
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment
import com.qihoo.smarthome.sweeper.ui.listener.OnItemClickListener
import com.qihoo.smarthome.sweeper2.R

class SetDeviceVolumeDialogFragment : BaseDialogFragment() {
    private var listener: OnItemClickListener? = null

    /**
     * The level as passed in the "vol" argument, multiplied by 10 to find its percent entry; it
     * stays 0 without arguments.
     */
    private var volume: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            volume = it.getInt("vol")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_set_device_volume, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val volumeAdapter = VolumeAdapter()
        requireView().findViewById<WheelView>(R.id.wheel_volume).apply {
            this.setCyclic(true)
            this.setItemsVisible(7)
            this.setLabel("%")
            this.b(false)
            this.adapter = volumeAdapter
            // For example, vol 5 gives 50, which is found at index 4; a value with no entry, such
            // as vol 0 giving 0, makes indexOf return -1.
            this.currentItem = volumeAdapter.indexOf(volume * 10)
        }

        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The listener gets the wheel index, not the percent: index i stands for items[i],
            // which is (i + 1) * 10, so index 4 means 50.
            listener?.onItemClick(
                requireView().findViewById<WheelView>(R.id.wheel_volume).currentItem
            )
            dismissAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        //设置背景
        val window = dialog!!.window
        if (window != null) {
            val wlp = window.attributes
            wlp.gravity = Gravity.BOTTOM
            window.attributes = wlp
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    private class VolumeAdapter : a_2 {
        /**
         * Ten ascending entries; getItem throws for an index outside 0..9.
         */
        private val items = arrayListOf(10, 20, 30, 40, 50, 60, 70, 80, 90, 100)

        override fun a(i: Int): Any {
            return getItem(i)
        }

        override fun a(): Int {
            return items.size
        }

        fun getItem(i: Int): Int {
            return items[i]
        }

        fun indexOf(item: Int): Int {
            return items.indexOf(item)
        }
    }
}
