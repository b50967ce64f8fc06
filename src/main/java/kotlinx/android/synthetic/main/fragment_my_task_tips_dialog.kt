// View accessors of layout fragment_my_task_tips_dialog, as the Kotlin Android Extensions plugin made them.
package kotlinx.android.synthetic.main.fragment_my_task_tips_dialog

import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.smarthome.sweeper2.R

/**
 * Each getter calls findViewById on the fragment's root view on every access and caches nothing.
 * view!! throws NullPointerException when the fragment has no view, either before its view is
 * created or after it is destroyed.
 */
val Fragment.image_close: ImageView get() = view!!.findViewById(R.id.image_close)
val Fragment.text_other_task: TextView get() = view!!.findViewById(R.id.text_other_task)
val Fragment.image_hundreds_place: ImageView get() = view!!.findViewById(R.id.image_hundreds_place)
val Fragment.image_tens_place: ImageView get() = view!!.findViewById(R.id.image_tens_place)
val Fragment.image_ones_place: ImageView get() = view!!.findViewById(R.id.image_ones_place)
