/*
 * Shows an alert anchored to the bottom of the screen and as wide as it, with an optional title,
 * an optional message and up to two buttons, all taken from fields that the setters or the nested
 * Builder fill before the fragment is shown. The fields are read only in onCreate, which fills
 * missing button labels when defaultButtons is set, and in onCreateView, which applies them to the
 * inflated views. Setters called after the view exists therefore do not change what is displayed.
 * Button clicks go first to the ActionListener and then to the DialogInterface.OnClickListener,
 * and dismissal reaches the ActionListener through onDismiss.
 */
package com.qihoo.smarthome.sweeper.common;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper2.R;

public class AlertDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
    private CharSequence title;
    private CharSequence message;
    /**
     * -1 marks a color or size as unset, which keeps the layout's own style; any other value is
     * applied in onCreateView.
     */
    private int titleColor = -1;
    private int titleSize = -1;
    private int messageColor = -1;
    private int messageSize = -1;
    private boolean messageCentered;
    /**
     * When true, onCreate replaces an empty confirm or cancel label with the standard string, so
     * both buttons appear; when false, an empty label stays empty and hides its button.
     */
    private boolean defaultButtons = true;
    private String confirmText;
    private String cancelText;

    private View titleLayout;
    private TextView titleView;
    private TextView messageView;
    private View buttonArea;
    private View verticalLine;
    private Button confirmButton;
    private Button cancelButton;

    private DialogInterface.OnDismissListener dismissListener;
    private ActionListener actionListener;
    private DialogInterface.OnClickListener clickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView reads the labels, so setDefaultButtons and the label setters
        // must be called before the fragment is shown to count here.
        if (defaultButtons) {
            if (TextUtils.isEmpty(confirmText)) {
                confirmText = getString(R.string.confirm);
            }

            if (TextUtils.isEmpty(cancelText)) {
                cancelText = getString(R.string.cancel);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Requested before super.onActivityCreated, which sets the dialog's content, because a
        // window feature must be requested before content is set.
        getDialog().requestWindowFeature(1);
        super.onActivityCreated(savedInstanceState);
        //设置Dialog在屏幕底部
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(wlp);

        //设置弹出Dialog的背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //是Dialog宽度跟屏幕一样但是高度只有Dialog高度
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.error("onCreateView()");
        View root = inflater.inflate(R.layout.dialog_common_alert_style2, container);

        // Clicks on the root that no child view consumes dismiss the dialog, so tapping the
        // layout's empty area closes it without onConfirm or onCancel; onDismiss still runs.
        root.setOnClickListener(this::dismissDialog);

        titleLayout = root.findViewById(R.id.layout_title);
        titleView = root.findViewById(R.id.text_title);
        messageView = root.findViewById(R.id.text_message);

        if (titleColor != -1) {
            titleView.setTextColor(titleColor);
        }

        if (titleSize != -1) {
            // TextView.setTextSize(float) reads the value as scaled pixels, so a size of 18 gives
            // 18sp.
            titleView.setTextSize(titleSize);
        }

        if (messageColor != -1) {
            messageView.setTextColor(messageColor);
        }

        if (messageSize != -1) {
            messageView.setTextSize(messageSize);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);

            if (messageCentered) {
                messageView.setGravity(Gravity.CENTER);
            } else {
                messageView.setGravity(Gravity.LEFT);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }

        buttonArea = root.findViewById(R.id.layout_button_area);
        verticalLine = root.findViewById(R.id.view_vertical_line);
        confirmButton = root.findViewById(R.id.btn_confirm);
        cancelButton = root.findViewById(R.id.btn_cancel);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);

        // Empty labels decide what stays of the button row: both empty hides the whole row, and
        // one empty hides that button and the divider. Example: confirm "OK", cancel "" and
        // defaultButtons false leave only the confirm button, with no divider.
        if (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText)) {
            buttonArea.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(confirmText)) {
            confirmButton.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        }

        return root;
    }

    void dismissDialog(View view) {
        dismissAllowingStateLoss();
    }

    /**
     * The ActionListener is told first, and this method dismisses the dialog itself only when a
     * click listener is set, so with an ActionListener alone that listener decides whether to
     * dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (actionListener != null) {
                    actionListener.onConfirm(this);
                }

                if (clickListener != null) {
                    clickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                    dismissAllowingStateLoss();
                }
                break;

            case R.id.btn_cancel:
                if (actionListener != null) {
                    actionListener.onCancel(this);
                }

                if (clickListener != null) {
                    clickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                    dismissAllowingStateLoss();
                }
                break;

            default:
                break;
        }
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public void setTitleSize(int size) {
        this.titleSize = size;
    }

    public void setMessageColor(int color) {
        this.messageColor = color;
    }

    public void setMessageSize(int size) {
        this.messageSize = size;
    }

    public void setMessageCentered(boolean centered) {
        this.messageCentered = centered;
    }

    public void setDefaultButtons(boolean defaultButtons) {
        this.defaultButtons = defaultButtons;
    }

    public void setConfirmText(String text) {
        this.confirmText = text;
    }

    public void setCancelText(String text) {
        this.cancelText = text;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs after the superclass handles dismissal, whatever caused it, and the ActionListener
        // is told before dismissListener.
        if (actionListener != null) {
            actionListener.onDialogDismissed(dialog);
        }

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * onConfirm and onCancel are called from onClick before any click listener; dismissing is left
     * to the implementation unless a click listener is also set.
     */
    public interface ActionListener {
        void onConfirm(DialogFragment dialog);
        void onCancel(DialogFragment dialog);
        void onDialogDismissed(DialogInterface dialog);
    }

    /**
     * Creates the fragment at once and applies each call straight to it, so build returns that
     * same instance every time and one Builder yields one dialog.
     */
    public static class Builder {

        private AlertDialogFragment dialog = new AlertDialogFragment();

        public Builder withTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder withMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder withMessageCentered(boolean centered) {
            dialog.setMessageCentered(centered);
            return this;
        }

        public Builder withDefaultButtons(boolean defaultButtons) {
            dialog.setDefaultButtons(defaultButtons);
            return this;
        }

        public Builder withConfirmText(String confirmText) {
            dialog.setConfirmText(confirmText);
            return this;
        }

        public Builder withCancelText(String cancelText) {
            dialog.setCancelText(cancelText);
            return this;
        }

        public Builder withClickListener(DialogInterface.OnClickListener clickListener) {
            dialog.setClickListener(clickListener);
            return this;
        }

        public AlertDialogFragment build() {
            return dialog;
        }
    }
}
