/*
 * Provides a rename dialog for a room. The name from the arguments is placed in an edit box that
 * has a TextLengthLimiter attached, and a grid of preset label views copy their text into that box
 * when tapped. OK passes a non-empty name to the registered OnNameChangedListener, along with this
 * dialog, but does not dismiss, so the listener decides whether to close it. An empty name shows a
 * toast instead. Cancel or a tap on the root view closes the dialog, and every dismissal hides the
 * soft keyboard first.
 */
package com.qihoo.smarthome.sweeper.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.qihoo.common.widget.ToastUtil
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment
import com.qihoo.smarthome.sweeper.user.TextLengthLimiter
import com.qihoo.smarthome.sweeper2.R
import kotlinx.android.synthetic.main.fragment_rename_room_dialog.*

class RenameRoomDialogFragment : BaseDialogFragment() {

    private var roomSn: String? = null
    private var roomName: String? = null
    private var listener: OnNameChangedListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            roomSn = it.getString("sn")
            roomName = it.getString("name")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_rename_room_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // This runs before super, because super attaches the view as the dialog's content, and
        // window features must be requested before any content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        // Centres the window, clears the default background so the layout's own background shows,
        // and stretches it to full width with wrap-content height.
        dialog.window?.let {
            val lp = it.attributes
            lp.gravity = Gravity.CENTER
            it.attributes = lp
            it.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The view may already be gone on dismissal, hence the null-safe access. The keyboard is
        // hidden using the edit box's window token before the dialog closes.
        edit_room_name?.let {
            hideKeyboard(context, it)
        }
        super.onDismiss(dialog)
    }

    private fun setupViews() {

        // Attaches a TextLengthLimiter with 16 as its limit.
        edit_room_name?.addTextChangedListener(TextLengthLimiter(context, edit_room_name, 16))

        // The limiter is attached before the text is set, so it also sees the prefilled name.
        edit_room_name?.setText(roomName)
        // The eleven preset labels share one listener, which copies the tapped label's text into
        // the edit box.
        text_label_00.setOnClickListener(labelClickListener)
        text_label_01.setOnClickListener(labelClickListener)
        text_label_02.setOnClickListener(labelClickListener)
        text_label_10.setOnClickListener(labelClickListener)
        text_label_11.setOnClickListener(labelClickListener)
        text_label_12.setOnClickListener(labelClickListener)
        text_label_20.setOnClickListener(labelClickListener)
        text_label_21.setOnClickListener(labelClickListener)
        text_label_22.setOnClickListener(labelClickListener)
        text_label_30.setOnClickListener(labelClickListener)
        text_label_31.setOnClickListener(labelClickListener)

        // Taps on the root view that no child view consumes close the dialog.
        getView()?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        btn_cancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        btn_ok.setOnClickListener {
            // Only a name different from the empty string is forwarded, and the dialog stays open
            // afterwards.
            if (edit_room_name?.text.toString() != "") {
                if (listener != null) {
                    listener?.onNameChanged(this@RenameRoomDialogFragment, edit_room_name?.text.toString())
                }
            } else {
                ToastUtil.show(context, R.string.room_name_failed, Toast.LENGTH_LONG)
            }
        }
    }

    private fun hideKeyboard(context: Context?, edit: View) {
        // Does nothing when the context is null.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(edit.windowToken, 0)
    }

    // This property is initialised during construction, before onViewCreated runs, so setupViews
    // never sees it as null even though it is declared below that method.
    private val labelClickListener = View.OnClickListener { v ->
        if (v is TextView) {
            edit_room_name?.setText(v.text)
        }
    }

    // The listener is a plain field and not part of the arguments, so a recreated instance has
    // none until this is called again.
    fun setOnNameChangedListener(onNameChangedListener: OnNameChangedListener) {
        listener = onNameChangedListener
    }

    interface OnNameChangedListener {
        fun onNameChanged(dialog: DialogFragment, name: String)
    }
}
