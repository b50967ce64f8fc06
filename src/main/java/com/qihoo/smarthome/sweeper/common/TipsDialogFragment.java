/*
 * Modal tips dialog with a title, a message, an optional OK button and a close button; it reports
 * clicks and dismissal to a TipsDialogListener. The back key and touches outside the dialog cannot
 * close it, and its buttons do not dismiss it either, so closing is left to the listener or other
 * callers. onCreate fills in a default OK label, and bindViews then shows that label along with
 * the stored title and message.
 */
package com.qihoo.smarthome.sweeper.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper2.R;

public class TipsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 描述
     */
    private TextView messageView;

    /**
     * 确定按钮
     */
    private TextView okButton;

    /**
     * 关闭按钮
     */
    private ImageView closeButton;

    private CharSequence title;

    private CharSequence message;

    private String okText;

    private TipsDialogListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(okText)) {
            // This runs before onCreateView, so bindViews sees this default whenever no label was
            // set.
            okText = getString(R.string.confirm);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 隐藏Dialog内容标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes both its down and up events, so back never
        // cancels the dialog; other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        View rootView = inflater.inflate(R.layout.dialog_common_tips, container);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 绑定View
     */
    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.text_title);
        messageView = rootView.findViewById(R.id.text_msg);
        okButton = rootView.findViewById(R.id.btn_ok);
        closeButton = rootView.findViewById(R.id.btn_close);

        if (TextUtils.isEmpty(okText)) {
            // An empty label hides OK, leaving only the close button.
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
        }

        // title and message are shown exactly as held in the fields; a null value shows as empty
        // text.
        titleView.setText(title);
        messageView.setText(message);

        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Neither button dismisses the dialog; the listener receives this fragment and decides
            // whether to close it.
            case R.id.btn_ok:
                if (listener != null) {
                    listener.onOkClick(TipsDialogFragment.this);
                }
                break;
            case R.id.btn_close:
                if (listener != null) {
                    listener.onCloseClick(TipsDialogFragment.this);
                }
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // This is called for every dismissal, whatever triggered it, after the base class has
        // handled it.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismiss(dialog);
        }
    }

    public interface TipsDialogListener {
        void onDialogDismiss(DialogInterface dialog);

        void onOkClick(DialogFragment dialog);

        void onCloseClick(DialogFragment dialog);
    }
}
