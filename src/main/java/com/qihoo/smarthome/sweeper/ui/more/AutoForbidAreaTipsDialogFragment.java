/*
 * Shows a frameless, translucent tip dialog whose confirm button, cancel button, back key and
 * background taps are all reported to one AutoForbidAreaTipsListener set through setListener. Only
 * a background tap dismisses the dialog here. Confirm, cancel and back just notify, leaving
 * dismissal to the listener or, for back, to the dialog's default handling. showLoading and
 * hideLoading let the caller drive the loading overlay, and both are skipped once the fragment has
 * no context. With no listener set, clicks do nothing beyond the background-tap dismissal.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.qihoo.smarthome.sweeper.common.BaseDialogFragment;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper2.R;

public class AutoForbidAreaTipsDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView confirmButton;
    private TextView cancelButton;
    private LoadingView loadingOverlay;
    private AutoForbidAreaTipsListener listener;


    public interface AutoForbidAreaTipsListener {
        void onConfirm(AutoForbidAreaTipsDialogFragment dialog);

        void onCancel(AutoForbidAreaTipsDialogFragment dialog);

        void onBack(AutoForbidAreaTipsDialogFragment dialog);
    }

    public AutoForbidAreaTipsDialogFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a translucent theme lets the inflated layout cover the whole window with
        // its own background.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root;
        Dialog dialog = getDialog();
        // The title feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = inflater.inflate(R.layout.fragment_auto_forbid_area_tips, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> onKeyBack(dialog, keyCode, event));
    }

    private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacting only to ACTION_UP reports one back press once instead of on both down and up.
        // Returning false lets the dialog still run its normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onBack(this);
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View root) {
        // Taps on the layout that no clickable child consumes land here and count as leaving the
        // dialog.
        root.setOnClickListener(this::onRootClick);
        confirmButton = root.findViewById(R.id.confirm_set);
        cancelButton = root.findViewById(R.id.cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        loadingOverlay = new LoadingView(root.findViewById(R.id.layout_loading));
    }

    final void onRootClick(View root) {
        if (listener != null) {
            listener.onBack(this);
        }
        // dismissAllowingStateLoss avoids an exception when the tap arrives after the host's state
        // has been saved.
        dismissAllowingStateLoss();
    }

    public void showLoading() {
        if (getContext() != null) {
            loadingOverlay.postShow();
        }
    }

    public void hideLoading() {
        if (getContext() != null) {
            loadingOverlay.showDefault();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_set:
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;
            case R.id.cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
            default:
                break;
        }
    }

    /***
     * 设置listener
     */
    public void setListener(AutoForbidAreaTipsListener listener) {
        this.listener = listener;
    }
}
