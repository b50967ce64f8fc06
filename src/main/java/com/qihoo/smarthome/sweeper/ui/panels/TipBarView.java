/*
 * Drives a one-line tip bar with a close arrow and an optional right placeholder. Both show
 * methods first dispose any held subscription, make the bar visible and reset the arrow icon; they
 * differ in which view gets the caller's listener. hide, which every default click handler calls,
 * also disposes before setting the bar GONE.
 */
package com.qihoo.smarthome.sweeper.ui.panels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper2.R;

import io.reactivex.disposables.Disposable;

public class TipBarView extends ControlButtonBase {
    private TextView textTips;
    private ImageView iconArrow;
    private View placeholderView;
    private Disposable disposable;

    public TipBarView(View root) {
        rootView = root;
        textTips = (TextView) root.findViewById(R.id.text_tips);
        iconArrow = (ImageView) root.findViewById(R.id.icon_right_arrow);
        placeholderView = root.findViewById(R.id.view_right_placeholder);
        placeholderView.setVisibility(View.GONE);
        hide();
    }

    public void show(String text, View.OnClickListener listener) {
        disposeRequest();
        rootView.setVisibility(View.VISIBLE);
        iconArrow.setVisibility(View.VISIBLE);
        iconArrow.setImageResource(R.drawable.icon_close_orange_selector);
        textTips.setText(text);
        placeholderView.setVisibility(View.GONE);
        if (listener != null) {
            // The caller's listener replaces the default close action on the arrow, so the bar
            // stays up unless that listener hides it.
            iconArrow.setOnClickListener(listener);
        } else {
            iconArrow.setOnClickListener(this::onCloseClick);
        }
    }

    final void onCloseClick(View view) {
        hide();
    }

    public void showWithPlaceholder(String text, boolean visible, View.OnClickListener listener) {
        disposeRequest();
        rootView.setVisibility(View.VISIBLE);
        iconArrow.setVisibility(View.VISIBLE);
        iconArrow.setImageResource(R.drawable.icon_close_orange_selector);
        placeholderView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Here the arrow always closes the bar, and the caller's listener, if any, goes on the
        // text instead. A text listener set this way stays attached after a later show call,
        // because show does not touch it.
        iconArrow.setOnClickListener(this::onArrowClick);
        textTips.setText(text);
        if (listener != null) {
            textTips.setOnClickListener(listener);
        } else {
            textTips.setOnClickListener(this::onTextClick);
        }
    }

    final void onArrowClick(View view) {
        hide();
    }

    final void onTextClick(View view) {
        hide();
    }

    public void hide() {
        disposeRequest();
        rootView.setVisibility(View.GONE);
    }

    public void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
