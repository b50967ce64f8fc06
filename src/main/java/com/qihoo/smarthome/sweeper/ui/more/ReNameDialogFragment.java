/*
 * A bottom-anchored, full-width dialog for renaming a sweeper. Serial, title, current name and
 * hint come from arguments. The name field is capped by TextLengthLimiter at 16 and gets a clear
 * button while it has text. On OK, the entered name (or the default map name when empty) goes to a
 * registered OnRenameListener when one is set. Otherwise it is sent to the server, and on success
 * the SweeperController, the per-user cached device list and the UI are updated before dismissing.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment;
import com.qihoo.smarthome.sweeper.common.StatHelper;
import com.qihoo.smarthome.sweeper.entity.SweeperBrief;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.api.ResultCallback;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.user.TextLengthLimiter;
import com.qihoo.smarthome.sweeper.user.UserInfoRepository;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.List;

public class ReNameDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private TextView titleView;
    private EditText nameEdit;
    private ImageView clearButton;
    private Button okButton, cancelButton;

    private String currentName;
    private String hint;
    private String title;
    private String sn;
    /**
     * The controller for this serial, updated only after the server accepts a rename.
     */
    private SweeperController sweeperStore;

    /**
     * When set, OK passes the name here and skips the built-in server call and dismissal.
     */
    private OnRenameListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            sn = arguments.getString("sn");
            title = arguments.getString("title");
            currentName = arguments.getString("name");
            hint = arguments.getString("hint");
        }

        sweeperStore = SweeperController.getInstance(sn);

        // The default map name is treated as no name, so the field opens empty with the hint.
        // submitRename then compares against the empty string.
        if (TextUtils.isEmpty(currentName) || getString(R.string.my_map).equals(currentName)) {
            currentName = "";
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Must run before super.onActivityCreated, because that is where DialogFragment sets the
        // dialog's content view. Window features cannot be requested after that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        // Anchors the dialog to the bottom of the screen. The setLayout below stretches it to full
        // width.
        attrs.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(attrs);

        // set transparent border
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_rename_dialog_style2, container);
        titleView = layout.findViewById(R.id.text_title);
        nameEdit = layout.findViewById(R.id.edit_name);
        clearButton = layout.findViewById(R.id.image_edit_del);
        cancelButton = layout.findViewById(R.id.btn_cancel);
        okButton = layout.findViewById(R.id.btn_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        nameEdit.setHint(hint);
        // Registered before the clear-button watcher, so the length cap is applied first on each
        // edit.
        nameEdit.addTextChangedListener(new TextLengthLimiter(getContext(), nameEdit, 16));
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field has text.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        nameEdit.setText(currentName);
        // Puts the cursor after the prefilled name.
        nameEdit.setSelection(nameEdit.length());
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatHelper.incrementStat(getContext(), "1019");
        // show keyboard
        nameEdit.post(() -> showKeyboard());
    }

    /**
     * Runs from a runnable posted to nameEdit, so the field is attached and focused when the
     * keyboard is requested.
     */
    final void showKeyboard() {
        showSoftInput(getContext(), nameEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissAllowingStateLoss();
                break;

            case R.id.btn_ok:
                // With no listener, the dialog renames the device itself. With one, the listener
                // decides what happens next, including dismissal.
                if (listener == null) {
                    submitRename();
                } else {
                    listener.onRename(this, getInputName());
                }
                break;
            case R.id.image_edit_del:
                nameEdit.setText("");
                break;
            default:
                break;
        }
    }

    @NonNull
    private String getInputName() {
        // An empty field falls back to the default map name, so the result is never empty unless
        // that string is empty.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            CharSequence myMap = getString(R.string.my_map);
            if (!TextUtils.isEmpty(myMap)) {
                name = myMap.toString();
            }
        }
        return name;
    }

    private void submitRename() {
        final String name = getInputName();
        // An unchanged name sends no request and only shows a toast.
        if (!TextUtils.equals(currentName, name)) {
            LoginApi.getInstance().renameSweeper(sn, name)
                    .compose(observeEvent(BaseDialogFragment.Event.DESTROY_VIEW))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ResultCallback<ErrorInfo>() {

                        @Override
                        public void onSuccess(ErrorInfo data) {
                            // Updates run in order: controller, then cache, then toast, keyboard
                            // hide and dismiss. A failure only shows a toast and keeps the dialog
                            // open for another try.
                            sweeperStore.renameSweeper(name);
                            updateCachedSweeperName(getContext(), sn, name);
                            ToastUtil.show(getContext(), R.string.set_ok, Toast.LENGTH_SHORT);
                            hideSoftInput(getContext(), nameEdit);
                            dismissAllowingStateLoss();
                        }

                        @Override
                        public void onFailed(ErrorInfo errorInfo) {
                            ToastUtil.show(getContext(), R.string.set_sweeper_title_failed, Toast.LENGTH_SHORT);
                        }
                    });
        } else {
            ToastUtil.show(getContext(), R.string.unmodified_name, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Asks for the keyboard implicitly. It does nothing when context or the IME service is null.
     */
    public static void showSoftInput(Context context, View editText) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void hideSoftInput(Context context, View editText) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    private void updateCachedSweeperName(Context context, String sn, String name) {
        if (context != null) {
            // The cache is per user: preferences "smart_home_user_" plus the qid, key
            // "sweeper_messagelist", holding a JSON list of SweeperBrief. Without a qid, nothing
            // is touched.
            String qid = UserInfoRepository.getInstance(context).getUserInfo().getQid();
            if (!TextUtils.isEmpty(qid)) {
                SharedPreferences sp = context.getSharedPreferences("smart_home_user_" + qid, Context.MODE_PRIVATE);
                String json = sp.getString("sweeper_messagelist", "");
                Logger.error("notifyHost -> json=" + json);
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    List<SweeperBrief> sweeperBriefs = gson.fromJson(json, new TypeToken<ArrayList<SweeperBrief>>() {
                    }.getType());
                    Logger.error("notifyHost -> sweeperBriefs=" + sweeperBriefs);
                    if (sweeperBriefs != null) {
                        // Only the first brief whose sn matches is renamed. The whole list is then
                        // re-serialized and written back. With no match, nothing is written.
                        for (SweeperBrief brief : sweeperBriefs) {
                            if (TextUtils.equals(sn, brief.getSn())) {
                                brief.setName(name);
                                Logger.error("notifyHost -> brief=" + brief);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("sweeper_messagelist", gson.toJson(sweeperBriefs));
                                editor.apply();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void setOnRenameListener(OnRenameListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog is passed in so the implementer can dismiss it after handling the name.
     */
    public interface OnRenameListener {
        void onRename(DialogFragment dialog, String name);
    }
}
