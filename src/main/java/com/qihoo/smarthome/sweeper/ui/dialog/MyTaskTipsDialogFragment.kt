/*
 * Shows a reward popup in which the award count from the "award" argument is drawn as up to three
 * digit images, with leading zero places hidden. The close icon only dismisses. The other-task
 * text sends a local plugin broadcast and then dismisses. Dismissal is passed on to
 * dismissListener while one is held.
 */
package com.qihoo.smarthome.sweeper.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment
import com.qihoo.smarthome.sweeper2.R
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager
import kotlinx.android.synthetic.main.fragment_my_task_tips_dialog.*

class MyTaskTipsDialogFragment : BaseDialogFragment() {

    private var dismissListener: DialogInterface.OnDismissListener? = null

    private var award: Int = 0

    // Index i holds the image for digit i, so each place value indexes this array directly.
    private val digitIcons = arrayOf(
        R.drawable.icon_num_0,
        R.drawable.icon_num_1,
        R.drawable.icon_num_2,
        R.drawable.icon_num_3,

        R.drawable.icon_num_4,
        R.drawable.icon_num_5,
        R.drawable.icon_num_6,
        R.drawable.icon_num_7,
        R.drawable.icon_num_8,
        R.drawable.icon_num_9
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives the dialog a translucent, title-less window, so only the inflated layout is
        // visible.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
        // Falls back to 0 when there are no arguments.
        award = (arguments?.getInt("award")?: 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.fragment_my_task_tips_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss does not throw if the host state is already saved, for example
        // after a tap that lands just as the activity stops.
        image_close.setOnClickListener {
            dismissAllowingStateLoss()
        }
        text_other_task.setOnClickListener {
            // The broadcast goes out before dismissing, while the fragment still has its context.
            launchTaskWallet()
            dismissAllowingStateLoss()
        }
        showAward(award)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        dismissListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // onDestroyView nulls the listener, so a dismissal after the view is torn down reaches no one.
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    // 跳转任务钱包
    private fun launchTaskWallet() {
        val intent = Intent("com.qihoo.smarthome.open.360wallet.activiy.ACTION")
        intent.putExtra("url", "sdk://360wallet/task")
        // context!! throws if the fragment is no longer attached. The intent goes through the
        // plugin's local broadcast manager rather than starting an activity itself.
        PluginLocalBroadcastManager.sendBroadcast(PluginLocalBroadcastManager.getInstance(context!!), intent)
    }

    private fun showAward(award: Int) {
        // Splits the number into decimal places. For example, 57 gives hundreds 0, tens 5 and ones
        // 7, and the % 10 keeps each non-negative digit inside the array's 0..9 range.
        val hundreds = award / 100 % 10
        val tens = award / 10 % 10
        val ones = award % 10

        // 百位、十位、个位
        image_hundreds_place.setImageResource(digitIcons[hundreds])
        image_tens_place.setImageResource(digitIcons[tens])
        image_ones_place.setImageResource(digitIcons[ones])

        // 高位为0时不显示
        image_hundreds_place.visibility = if (award > 99) View.VISIBLE else View.GONE
        image_tens_place.visibility = if (award > 9) View.VISIBLE else View.GONE
    }

}
