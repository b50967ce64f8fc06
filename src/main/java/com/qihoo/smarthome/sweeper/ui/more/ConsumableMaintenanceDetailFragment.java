/*
 * Shows one consumable, passed in as a Serializable "data" argument: its icon, hours used rounded
 * to whole hours, percentage left, description, and a reset button with an optional purchase
 * button. Reset asks for confirmation, then sends command "21016" with the consumable's type set
 * to 0. The outcome arrives as a local broadcast, which the receiver filters by device serial and
 * type "set" before converting the new usage from seconds to hours and redrawing. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so it only runs while the view
 * exists. The "sensors" type is treated as something cleaned rather than replaced: it gets
 * different wording and no purchase button.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.AlertDialogFragment;
import com.qihoo.smarthome.sweeper.entity.ConsumableInfo;
import com.qihoo.smarthome.sweeper.entity.ConsumableMaterial;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;
import com.qihoo.smarthome.sweeper2.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 耗材更换提醒
 */
public class ConsumableMaintenanceDetailFragment extends SweeperFragment implements View.OnClickListener {
    private TextView percentLeftView;
    private TextView useTimeUnitView;
    private TextView descView;
    private ImageView iconView;
    private TextView useTimeView;
    private TextView resetButton;
    private TextView purchaseButton;
    /**
     * Read once in onCreate and updated in place by the receiver. When it is null the views keep
     * their layout defaults and the reset button does nothing.
     */
    private ConsumableInfo consumable;
    private TextView percentLeftUnitView;

    public ConsumableMaintenanceDetailFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            consumable = (ConsumableInfo) b.getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_consumable_maintenance_detail, container, false);
        // A missing consumable gives an empty title.
        setupTitleBar(root, consumable == null ? "" : consumable.name, false);
        initViews(root);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qihoo.smarthome.sweeper.CONSUMABLE_MATERIAL");
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        LocalBroadcastHelper.getInstance(getContext()).registerReceiver(resetReceiver, intentFilter);
        return root;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastHelper.getInstance(getContext()).unregisterReceiver(resetReceiver);
        super.onDestroyView();
    }

    private void initViews(View root) {
        iconView = root.findViewById(R.id.image_icon);
        useTimeView = root.findViewById(R.id.text_use_time);
        percentLeftView = root.findViewById(R.id.text_percent_left);
        useTimeUnitView = root.findViewById(R.id.text_use_time_unit);
        percentLeftUnitView = root.findViewById(R.id.text_percent_left_unit);
        descView = root.findViewById(R.id.text_consumable_desc);
        resetButton = root.findViewById(R.id.btn_reset);
        purchaseButton = root.findViewById(R.id.btn_purchase);
        resetButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);

        if (consumable != null) {
            Glide.with(this).load(consumable.icon).into(iconView);
            updateUsage(consumable);
            descView.setText(consumable.desc);
            // For sensors the reset action reads as clearing and no purchase link is offered.
            if (TextUtils.equals(consumable.getType(), "sensors")) {
                resetButton.setText(R.string.cleared);
                purchaseButton.setVisibility(View.GONE);
            } else {
                resetButton.setText(consumable.name + getString(R.string.reset));
                // The purchase button shows only when a purchase URL is present, matching the
                // check made again on click.
                if (TextUtils.isEmpty(consumable.getPurchaseUrl())) {
                    purchaseButton.setVisibility(View.GONE);
                } else {
                    purchaseButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateUsage(ConsumableInfo consumable) {
        // Adding 0.5 before the int cast rounds non-negative hours to the nearest whole: 2.4 gives
        // 2, and 2.5 gives 3.
        int useTime = (int) (consumable.getUseTime() + 0.5f);
        useTimeView.setText(String.valueOf(useTime));
        // Zero rounded hours always shows 100 percent left, whatever getRestPercentage returns;
        // for example, 0.4 hours rounds to 0 and shows 100.
        percentLeftView.setText(String.valueOf(useTime == 0 ? 100 : consumable.getRestPercentage()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset: {
                if (consumable == null) {
                    break;
                }
                String hint = TextUtils.equals(consumable.getType(), "sensors") ? getString(R.string.has_it_been_cleaned) : getString(R.string.whether_to_reset);
                new AlertDialogFragment.Builder()
                        .withMessage(hint)
                        .withMessageCentered(true)
                        .withClickListener((dialog, which) -> onResetConfirmed(dialog, which))
                        .build().show(getChildFragmentManager(), "dialog_reset_tips");
                break;
            }
            case R.id.btn_purchase:
                if (consumable != null && !TextUtils.isEmpty(consumable.getPurchaseUrl())) {
                    ConsumableMaintenanceFragment.openPurchaseUrl(getContext(), consumable.getPurchaseUrl());
                }
                break;
            default:
                break;
        }
    }

    void onResetConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            resetConsumable();
        }
    }

    private void resetConsumable() {
        JSONObject params = new JSONObject();
        try {
            // The key is the consumable type, so a "filter" consumable sends {"filter":0}.
            // consumable is non-null here because the reset click returns early otherwise.
            String key = consumable.getType();
            params.put(key, 0);
            sendCommand("21016", params.toString());
        } catch (JSONException e) {
            // On a JSON failure no command is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void onSendCmdSuccess(String cmd, ErrorInfo errorInfo, String taskid) {
        // A delivered command with a nonzero errno shows the returned message. Success shows
        // nothing here, because the usage update comes from the broadcast.
        if (errorInfo.getErrno() != 0) {
            ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSendCmdError(String cmd, Throwable error) {
        ToastUtil.show(getContext(), R.string.error_network_anomaly, Toast.LENGTH_SHORT);
    }

    BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.error("onReceive(context=" + context + ", intent=" + intent + ")");
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.qihoo.smarthome.sweeper.CONSUMABLE_MATERIAL")) {
                String taskId = intent.getStringExtra("taskid");
                String sn = intent.getStringExtra("sn");
                String type = intent.getStringExtra("type");
                Logger.error("taskid=" + taskId + ", sn=" + sn + ", type=" + type);
                // Broadcasts for other devices, or of types other than "set", are ignored
                // entirely.
                if (TextUtils.equals(sn, deviceSn) && TextUtils.equals(type, "set")) {
                    // The toast appears only when isPendingTask accepts the task id, but usage below
                    // is refreshed for every matching broadcast.
                    if (ConsumableMaintenanceDetailFragment.this.isPendingTask(taskId)) {
                        ToastUtil.show(getContext(), getString(R.string.reset_ok, consumable.name), Toast.LENGTH_SHORT);
                    }
                    // The data extra carries each consumable's usage in seconds. Dividing by 3600f
                    // gives hours, so 5400 becomes 1.5 hours, shown as 2.
                    ConsumableMaterial cm = (ConsumableMaterial) intent.getSerializableExtra("data");
                    Logger.error("consumableMaterial=" + cm);
                    if (TextUtils.equals(consumable.getType(), "filter")) {
                        consumable.setUseTime(cm.getFilter() / 3600f);
                    } else if (TextUtils.equals(consumable.getType(), "sideBrush")) {
                        consumable.setUseTime(cm.getSideBrush() / 3600f);
                    } else if (TextUtils.equals(consumable.getType(), "mainBrush")) {
                        consumable.setUseTime(cm.getMainBrush() / 3600f);
                    } else if (TextUtils.equals(consumable.getType(), "sensors")) {
                        consumable.setUseTime(cm.getSensors() / 3600f);
                    }
                    // For a type outside these four, the use time is left as it was, but the views
                    // are still redrawn.
                    updateUsage(consumable);
                }
            }
        }
    };
}
