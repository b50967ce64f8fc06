// View accessors of layout activity_main_huawei, as the Kotlin Android Extensions plugin made them.
package kotlinx.android.synthetic.main.activity_main_huawei

import android.app.Activity
import android.view.View
import com.qihoo.smarthome.sweeper2.R

val Activity.layout_loading: View get() = findViewById(R.id.layout_loading)
