/*
 * A rating prompt dialog for the sweeper app. The companion's showIfDue shows it only when the
 * stored rating time is not -1 and the sweep-finish count for the given serial has reached three,
 * passing the model name as the "model" argument. onCreate reads that argument into modelName, and
 * onViewCreated wires the three buttons. Either answer stores -1 so later checks skip the dialog:
 * "no" sends a feedback intent carrying the model, and "yes" opens the market page. Close only
 * dismisses, so the prompt can appear again on a later check.
 */
package com.qihoo.smarthome.sweeper.ui.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment
import com.qihoo.smarthome.sweeper.user.PrefsHelper
import com.qihoo.smarthome.sweeper2.R
import com.qihoo360.replugin.loader.b.a_2
import kotlinx.android.synthetic.main.fragment_user_rating_dialog.*

class UserRatingDialogFragment : BaseDialogFragment() {
    private var modelName: String? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        // Null when no arguments or no "model" key were supplied; the feedback intent then carries
        // a null extra.
        modelName = arguments?.getString("model");
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestWindowFeature must run before the window's content is set, which is why it
        // happens here, before the inflated view is returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        val view = inflater.inflate(R.layout.fragment_user_rating_dialog, container, false);
        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners();
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // The synthetic view accessors resolve against the fragment's view, so this must be called
    // only after onCreateView has returned a view, as onViewCreated does.
    fun bindClickListeners() {
        val close = image_close
        close.setOnClickListener { dismissAllowingStateLoss() }
        val no = text_no
        no.setOnClickListener {
            // -1 is the "answered" marker that showIfDue checks, so after either answer the dialog
            // is not shown again.
            PrefsHelper.setUserRatingTime(context, -1L)
            sendFeedbackIntent()
            dismissAllowingStateLoss()
        }
        val yes = text_yes
        yes.setOnClickListener {
            PrefsHelper.setUserRatingTime(context, -1L)
            openMarket("com.qihoo.smarthome")
            dismissAllowingStateLoss()
        }
    }

    /**
     * 跳转反馈页
     */
    private fun sendFeedbackIntent() {
        val feedbackIntent = Intent("com.qihoo.smarthome.open.feedback.ACTION")
        feedbackIntent.putExtra("model", modelName)
        // context!! throws if the fragment is no longer attached when the button is tapped.
        val host = a_2.a(context!!)
        a_2.a(host, feedbackIntent)
    }

    /**
     * 跳转应用市场
     */
    private fun openMarket(pkgName: String) {
        val uri = Uri.parse("market://details?id=" + pkgName)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            //优先使用腾讯应用宝
            intent.setPackage("com.tencent.android.qqdownloader")
            startActivity(intent)
        } catch (e: Exception) {
            //应用宝不可用时，不指定处理的应用
            intent.setPackage(null)
            startActivity(intent)
        }
    }

    companion object {
        /** Asks for a rating once three sweeps have finished, until the user has answered (-1). */
        @JvmStatic
        fun showIfDue(fm: android.support.v4.app.FragmentManager, context: android.content.Context, sn: String?, model: String?) {
            // Example: a stored time of 0 with 3 finished sweeps shows the dialog; with 2 it does
            // not; a stored time of -1 never shows it, whatever the count.
            if (PrefsHelper.getUserRatingTime(context) != -1L && PrefsHelper.getSweepFinishCount(context, sn) >= 3) {
                val dialog = UserRatingDialogFragment()
                dialog.arguments = Bundle().also { it.putString("model", model) }
                dialog.show(fm, "dialog_user_rating")
            }
        }
    }
}
