// View accessors of layout fragment_rename_room_dialog, as the Kotlin Android Extensions plugin made them
// (edit_room_name is null once the view is gone, as onDismiss expects).
package kotlinx.android.synthetic.main.fragment_rename_room_dialog

import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.qihoo.smarthome.sweeper2.R

/**
 * This getter uses a safe call instead of !!, so it returns null rather than throwing when the
 * fragment has no view. Callers must therefore handle the null.
 */
val Fragment.edit_room_name: EditText? get() = view?.findViewById(R.id.edit_room_name)
/**
 * Each label getter maps to its own id. Like every getter below, it throws NullPointerException
 * when the fragment's view is null.
 */
val Fragment.text_label_00: TextView get() = view!!.findViewById(R.id.text_label_00)
val Fragment.text_label_01: TextView get() = view!!.findViewById(R.id.text_label_01)
val Fragment.text_label_02: TextView get() = view!!.findViewById(R.id.text_label_02)
val Fragment.text_label_10: TextView get() = view!!.findViewById(R.id.text_label_10)
val Fragment.text_label_11: TextView get() = view!!.findViewById(R.id.text_label_11)
val Fragment.text_label_12: TextView get() = view!!.findViewById(R.id.text_label_12)
val Fragment.text_label_20: TextView get() = view!!.findViewById(R.id.text_label_20)
val Fragment.text_label_21: TextView get() = view!!.findViewById(R.id.text_label_21)
val Fragment.text_label_22: TextView get() = view!!.findViewById(R.id.text_label_22)
val Fragment.text_label_30: TextView get() = view!!.findViewById(R.id.text_label_30)
val Fragment.text_label_31: TextView get() = view!!.findViewById(R.id.text_label_31)
/**
 * Here btn_cancel is typed Button. The string picker layout's file declares its own btn_cancel as
 * a TextView, and because each lives in its own package, the import picks which one applies.
 */
val Fragment.btn_cancel: Button get() = view!!.findViewById(R.id.btn_cancel)
val Fragment.btn_ok: Button get() = view!!.findViewById(R.id.btn_ok)
