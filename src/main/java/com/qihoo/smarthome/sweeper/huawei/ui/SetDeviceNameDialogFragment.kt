/*
 * Shows a centred dialog for renaming a device, with an edit field prefilled from the "oldName"
 * argument. Confirm passes the field's current text to the listener set through
 * setOnNameConfirmListener and then closes the dialog. Cancel, or a tap on the root view, closes
 * it without calling the listener. onActivityCreated makes the dialog window title-less, full
 * width and transparent-backed.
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
import android.widget.EditText
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment
import com.qihoo.smarthome.sweeper.user.TextLengthLimiter
import com.qihoo.smarthome.sweeper2.R

class SetDeviceNameDialogFragment : BaseDialogFragment() {
    private var listener: OnNameConfirmListener? = null
    private var oldName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments oldName stays null, and setText(null) leaves the field empty.
        arguments?.let {
            oldName = it.getString("oldName")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_set_device_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.edit_name)?.apply {
            setText(oldName)
            // A TextLengthLimiter, given this field and 16, watches every edit.
            this.addTextChangedListener(TextLengthLimiter(this@SetDeviceNameDialogFragment.context, this, 16))
        }

        view.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The text is sent as typed, with no trimming or empty check, and the listener runs
            // before the dismiss.
            listener?.onConfirm(requireView().findViewById<EditText>(R.id.edit_name).text.toString())
            dismissAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The no-title feature is requested before super.onActivityCreated because the dialog's
        // content view is set there, and requesting a window feature after content has been added
        // throws.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        //设置背景
        val window = dialog!!.window
        if (window != null) {
            // Writing the attributes back is what applies the new gravity to the window.
            val wlp = window.attributes
            wlp.gravity = Gravity.CENTER
            window.attributes = wlp
            // The transparent ColorDrawable means only the layout's own background shows.
            // The window is full width and centred.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun setOnNameConfirmListener(listener: OnNameConfirmListener) {
        this.listener = listener
    }

    /**
     * 设置设备名称回调
     */
    interface OnNameConfirmListener {
        fun onConfirm(newName: String)
    }
}
