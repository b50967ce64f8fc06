/*
 * A WebView subclass with only the code and XML-inflation constructors, adding no behaviour of its
 * own.
 */
package com.qihoo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The app's web view. */
public class CommonWebView extends WebView {

    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
