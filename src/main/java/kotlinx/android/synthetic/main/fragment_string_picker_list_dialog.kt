// View accessors of layout fragment_string_picker_list_dialog, as the Kotlin Android Extensions plugin made them.
package kotlinx.android.synthetic.main.fragment_string_picker_list_dialog

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.qihoo.smarthome.sweeper2.R

val Fragment.btn_cancel: TextView get() = view!!.findViewById(R.id.btn_cancel)
val Fragment.text_title: TextView get() = view!!.findViewById(R.id.text_title)
val Fragment.recycler_view: RecyclerView get() = view!!.findViewById(R.id.recycler_view)
