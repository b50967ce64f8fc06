/*
 * Shows a dialog for one consumable of one robot, with its name, description, the robot's title,
 * the model text and an icon, plus a reset action and a purchase action. The static show builds
 * the argument Bundle, and onCreate copies it into fields. onCreateView and initViews inflate the
 * layout and wire the clicks. onViewCreated then fills the views and registers a local broadcast
 * receiver, which onDestroyView unregisters. Reset sends command 21016 under a fresh task id. That
 * id is kept in sentCommands once the server answers with errno 0, and a later CONSUMABLE_MATERIAL
 * broadcast of kind "set" carrying the same sn and a kept id closes the dialog.
 */
package com.qihoo.smarthome.sweeper.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.CommonUtils;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.BaseDialogFragment;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.ui.more.ConsumableMaintenanceFragment;
import com.qihoo.smarthome.sweeper2.R;

import java.util.HashSet;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumableMaintenanceGuideDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Passed as sn to LoginApi.sendCommand and compared with the "sn" extra of incoming
     * broadcasts, so broadcasts for other robots are ignored.
     */
    private String sn;

    /**
     * 耗材类型
     */
    private String type;

    private String model;

    /**
     * 弹出框标题
     */
    private String title;

    /**
     * Robot title looked up by show; it is null when SweeperController knows no such robot, which
     * leaves hostView empty.
     */
    private String subTitle;
    /**
     * Consumable description, shown in tipsView.
     */
    private String content;

    /**
     * show fills this with the model string, so modelView displays the model.
     */
    private String desc;

    /**
     * 耗材图标
     */
    private String imgUrl;

    /**
     * 耗材购买链接
     */
    private String purchaseUrl;

    /**
     * Holds task ids whose send request came back with errno 0; only these ids let a broadcast
     * dismiss the dialog.
     */
    private HashSet<String> sentCommands = new HashSet<>();


    private TextView titleView;
    private TextView tipsView;
    private TextView hostView;
    private TextView modelView;
    private TextView resetView;
    private TextView goView;
    private ImageView iconView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent full-window theme without a title bar, so the inflated layout supplies the
        // whole look of the dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sn = bundle.getString("sn");
            type = bundle.getString("type");
            model = bundle.getString("model");
            title = bundle.getString("title");
            subTitle = bundle.getString("subTitle");
            content = bundle.getString("content");
            desc = bundle.getString("desc");
            imgUrl = bundle.getString("imgUrl");
            purchaseUrl = bundle.getString("purchaseUrl");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, which is why
        // it happens here rather than later.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_consumable_maintenance_guide, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the view references set by initViews in onCreateView, so it cannot run earlier.
        bindData();
        // Paired with the unregister in onDestroyView, so the receiver only acts while the views
        // exist.
        registerIntentReceiver();
    }

    @Override
    public void onDestroyView() {
        unregisterIntentReceiver();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dismisses only when all four checks pass: the action, a matching sn, a "type" extra of "set"
     * and a task id this dialog recorded. For example, after reset returns id X with errno 0, a
     * broadcast with taskid=X, the same sn and type=set closes the dialog, while the same
     * broadcast with another taskid is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.error("onReceive(context=" + context + ", intent=" + intent + ")");
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.qihoo.smarthome.sweeper.CONSUMABLE_MATERIAL")) {
                String taskId = intent.getStringExtra("taskid");
                String sn = intent.getStringExtra("sn");
                String command = intent.getStringExtra("type");
                Logger.error("taskid=" + taskId + ", sn=" + sn + ", type=" + command);
                if (TextUtils.equals(sn, ConsumableMaintenanceGuideDialogFragment.this.sn)) {
                    if (TextUtils.equals(command, "set")) {
                        // Ids sent from elsewhere, or sends the server rejected, never reach
                        // sentCommands and so never close the dialog.
                        if (isCommandSent(taskId)) {
                            if (CommonUtils.isDebugMode()) {
                                ToastUtil.show(getContext(), "重置成功", Toast.LENGTH_SHORT);
                            }
                            dismissAllowingStateLoss();
                        }
                    }
                }
            }
        }
    };

    private void registerIntentReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qihoo.smarthome.sweeper.CONSUMABLE_MATERIAL");

        // The same helper instance type is used to unregister, so the receiver object passed here
        // must stay the same field.
        LocalBroadcastHelper localBroadcastManager = LocalBroadcastHelper.getInstance(getContext());
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    private void unregisterIntentReceiver() {
        LocalBroadcastHelper localBroadcastManager = LocalBroadcastHelper.getInstance(getContext());
        localBroadcastManager.unregisterReceiver(receiver);
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.text_title);
        tipsView = view.findViewById(R.id.text_tips);
        hostView = view.findViewById(R.id.text_sweeper_host);
        modelView = view.findViewById(R.id.text_sweeper_model);
        resetView = view.findViewById(R.id.text_reset);
        goView = view.findViewById(R.id.text_go);
        iconView = view.findViewById(R.id.image_icon);

        resetView.setOnClickListener(this);
        goView.setOnClickListener(this);
    }

    private void bindData() {
        titleView.setText(title);
        tipsView.setText(content);
        hostView.setText(subTitle);
        modelView.setText(desc);
        // Glide is bound to this fragment, so the image load follows the fragment's lifecycle.
        Glide.with(this).load(imgUrl).into(iconView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_reset:
                // The payload uses the consumable type as its key with value 0. For example, a
                // type of "a" gives {"a":0}.
                JSONObject data = new JSONObject();
                try {
                    data.put(type, 0);
                    // The returned task id is not used here; it is only recorded by
                    // handleCommandResult on success. The dialog stays open until the matching
                    // broadcast arrives.
                    sendCommand("21016", data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.text_go:
                // A null or empty link shows an error toast instead; in both branches the dialog
                // then closes.
                if (!TextUtils.isEmpty(purchaseUrl)) {
                    ConsumableMaintenanceFragment.openPurchaseUrl(getContext(), purchaseUrl);
                } else {
                    ToastUtil.show(getContext(), "错误: 购买链接为空", Toast.LENGTH_LONG);
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    /** The guide for one consumable of the robot sn: its name, advice and icon, with reset and purchase. */
    public static void show(android.support.v4.app.FragmentManager fm, String sn, String model, com.qihoo.smarthome.sweeper.entity.ConsumableInfo info) {
        // sweeper may be null, in which case subTitle is stored as null. Note that model is stored
        // under both "model" and "desc".
        com.qihoo.smarthome.sweeper.entity.Sweeper sweeper = SweeperController.querySweeper(sn);
        Bundle args = new Bundle();
        args.putString("sn", sn);
        args.putString("type", info.getType());
        args.putString("model", model);
        args.putString("title", info.name);
        args.putString("subTitle", sweeper == null ? null : sweeper.getTitle());
        args.putString("content", info.desc);
        args.putString("desc", model);
        args.putString("imgUrl", info.icon);
        args.putString("purchaseUrl", info.getPurchaseUrl());
        ConsumableMaintenanceGuideDialogFragment dialog = new ConsumableMaintenanceGuideDialogFragment();
        dialog.setArguments(args);
        dialog.show(fm, "dialog_consumable_guide");
    }

    /**
     * True only for ids added by handleCommandResult after an errno of 0.
     */
    public boolean isCommandSent(String taskId) {
        return sentCommands.contains(taskId);
    }


    /**
     * Each call uses a new random UUID, so every reset gets its own id to match against
     * broadcasts. The id is returned at once while the request runs asynchronously.
     */
    public final String sendCommand(String command, String data) {
        String taskId = UUID.randomUUID().toString();
        sendCommandWithId(command, data, taskId);
        return taskId;
    }

    public final void sendCommandWithId(String command, String data, String taskId) {
        // The request runs on the io scheduler, and both callbacks run on the main thread, where
        // toasts and SweeperController are used.
        LoginApi.getInstance()
                .sendCommand(sn, command, data, taskId)
                .compose(observeEvent(Event.DESTROY_VIEW))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(errorInfo -> handleCommandResult(taskId, command, data, errorInfo),
                        throwable -> onCommandError(command, throwable));
    }

    private void handleCommandResult(String taskId, String command, String data, ErrorInfo errorInfo) {
        // On errno 0 the id is recorded and registered with SweeperController as "cmd=21016,
        // data={...}". Any other errno shows the server's errmsg instead. onCommandResult runs in
        // both cases.
        if (errorInfo.getErrno() == 0) {
            sentCommands.add(taskId);
            StringBuilder sb = new StringBuilder();
            sb.append("cmd=").append(command)
                    .append(", data=").append(data);
            SweeperController.getInstance(sn).addTask(taskId, sb.toString());
        } else {
            ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_LONG);
        }
        onCommandResult(command, errorInfo, taskId);
    }

    /**
     * Empty hook for subclasses, called after every server answer, whether it succeeded or failed.
     */
    public void onCommandResult(String command, ErrorInfo errorInfo, String taskId) {
    }

    /**
     * Transport failures end here, never in handleCommandResult, so their task ids are never
     * recorded and cannot close the dialog.
     */
    final void onCommandError(String command, Throwable throwable) {
        showNetworkError(command, throwable);
    }

    public void showNetworkError(String command, Throwable error) {
        ToastUtil.show(getContext(), R.string.error_network_anomaly, Toast.LENGTH_SHORT);
    }
}
