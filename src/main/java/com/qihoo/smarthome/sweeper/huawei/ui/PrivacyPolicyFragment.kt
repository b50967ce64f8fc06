/*
 * Shows the body of a privacy-policy dialog: two message texts whose embedded URL links are
 * rewritten to open in WebViewActivity, plus cancel and confirm buttons. Button clicks are
 * forwarded to the public listener, which the host sets; with no listener set, they do nothing.
 * linkifyUrls swaps each URLSpan in a TextView for a LinkSpan carrying the same address. LinkSpan
 * draws the link without an underline and opens the page when tapped.
 */
package com.qihoo.smarthome.sweeper.huawei.ui

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.qihoo.common.log.Logger
import com.qihoo.smarthome.sweeper.common.BaseFragment
import com.qihoo.smarthome.sweeper.ui.web.WebViewActivity
import com.qihoo.smarthome.sweeper2.R

class PrivacyPolicyFragment : BaseFragment() {
	var listener: PrivacyPolicyListener? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_privacy_policy_dialog, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		linkifyUrls(context, requireView().findViewById(R.id.text_message1))
		linkifyUrls(context, requireView().findViewById(R.id.text_message3))

		requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
			listener?.onCancel()
		}
		requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {
			listener?.onConfirm()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onDestroy() {
		super.onDestroy()
	}

	/**
	 * The context may be null; in that case the page title passed to WebViewActivity is null too.
	 */
	private class LinkSpan(private val url: String, private val context: Context?) : ClickableSpan() {

		override fun updateDrawState(ds: TextPaint) {
			ds.color = ds.linkColor
			// 去掉下划线
			ds.isUnderlineText = false
		}

		override fun onClick(widget: View) {
			Logger.error("跳转网页：$url")
			WebViewActivity.startWebViewWithExtras(
				context,
				context?.getString(R.string.privacy_and_terms_of_service),
				url,
				WebViewActivity.Options()
					.setForceSoftwareLayer(false)
					.setAppendLangParam(false)
					.setEnableRefresh(true)
					.getBundle(),
				0)
		}
	}

	/**
	 * 解析字符串中的链接地址，设置为相应的超链接
	 */
	fun linkifyUrls(context: Context?, tv: TextView) {
		// LinkMovementMethod is what delivers taps to ClickableSpans; without it the LinkSpans
		// would show but not respond.
		tv.movementMethod = LinkMovementMethod.getInstance()
		val text = tv.text
		// Only Spannable text carries URLSpans, so plain String text is left as it is. clearSpans
		// drops every span from the copy, so any other styling on the text is lost and only the
		// link ranges get spans back.
		if (text is Spannable) {
			val end = text.length
			val spans = text.getSpans(0, end, URLSpan::class.java)
			val spannableBuilder = SpannableStringBuilder(text)
			spannableBuilder.clearSpans()
			for (span in spans) {
				val url = span.url
				// Positions come from the original text, because spannableBuilder no longer holds the old
				// spans.
				spannableBuilder.setSpan(LinkSpan(url, context), text.getSpanStart(span),
					text.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
			}
			tv.setText(spannableBuilder)
		}
	}

	interface PrivacyPolicyListener {
		fun onConfirm()

		fun onCancel()
	}
}
