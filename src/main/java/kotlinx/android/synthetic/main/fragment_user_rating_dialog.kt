// View accessors of layout fragment_user_rating_dialog, as the Kotlin Android Extensions plugin made them.
package kotlinx.android.synthetic.main.fragment_user_rating_dialog

import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.qihoo.smarthome.sweeper2.R

val Fragment.image_close: ImageView get() = view!!.findViewById(R.id.image_close)
val Fragment.text_no: TextView get() = view!!.findViewById(R.id.text_no)
val Fragment.text_yes: TextView get() = view!!.findViewById(R.id.text_yes)
