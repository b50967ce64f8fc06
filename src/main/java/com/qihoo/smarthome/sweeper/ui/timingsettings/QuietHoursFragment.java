/*
 * Edits one quiet-hours SweepStrategy for the device. Once the view exists, it registers a local
 * broadcast receiver and calls reload to query the strategy lists. A "get" broadcast fills
 * timerList and quietHoursList through setData, which edits the first quiet-hours entry or a new
 * 22:00 to 08:00 entry when there is none. Switch toggles and time picks change that entry, add it
 * to quietHoursList if it is missing, and call applySettings. Command replies start the inherited
 * timeout or show an error, and a "set" broadcast cancels the timeout and hides loading.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.TimePickerDialogFragment;
import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper.entity.SweepStrategyList;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The single quiet-hours entry of a device without multiple quiet hours (page "quiet_hours"): an
 * on/off switch and its start and end times. Every change is sent at once with 21001.
 */
public class QuietHoursFragment extends TimingSettingsFragment implements View.OnClickListener {

    private ErrorStateView exceptionView;
    private LoadingView loadingView;
    private CheckBox switchBox;
    private TextView startText;
    private TextView endText;
    /**
     * The entry being edited. It is null until the first "get" data arrives, and onClick ignores
     * taps until then.
     */
    private SweepStrategy quietHours;

    /**
     * Registered only while the view exists, so broadcasts sent before onViewCreated or after
     * onDestroyView are not received.
     */
    private BroadcastReceiver sweepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            Logger.error("onReceive(intent=" + intent + ", type=" + type + ")");
            if (TextUtils.equals(type, "get")) {
                SweepStrategyList data = (SweepStrategyList) intent.getSerializableExtra("data");
                if (data != null) {
                    // A "get" broadcast without data is ignored and leaves the current loading
                    // state as it is.
                    setData(data.getTimerList(), data.getQuietHoursList());
                }
            } else if (TextUtils.equals(type, "set")) {
                // A "set" broadcast ends the wait that onSendCmdSuccess started.
                cancelTimeout();
                loadingView.showDefault();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiet_hours, container, false);
        setupTitleBar(view, getString(R.string.quiet_hours), false);
        exceptionView = new ErrorStateView(view.findViewById(R.id.layout_exception));
        loadingView = new LoadingView(view.findViewById(R.id.layout_loading));
        switchBox = view.findViewById(R.id.check_box_switch);
        startText = view.findViewById(R.id.text_start_time);
        endText = view.findViewById(R.id.text_end_time);
        view.findViewById(R.id.layout_start_time).setOnClickListener(this);
        view.findViewById(R.id.layout_end_time).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before reload, so the reply to the query already has a receiver.
        LocalBroadcastHelper.getInstance(getContext()).registerReceiver(sweepReceiver,
                new IntentFilter("com.qihoo.smarthome.sweeper.SWEEP_STRATEGY_LIST"));
        reload();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastHelper.getInstance(getContext()).unregisterReceiver(sweepReceiver);
        super.onDestroyView();
    }

    void reload() {
        // The error view is hidden first, so a retry from the error state starts with only loading
        // shown.
        exceptionView.hide();
        loadingView.postShow();
        queryStrategies();
    }

    void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes the stored entry itself, then sends the whole list.
        quietHours.setUnlock(isChecked);
        save();
    }

    @Override
    public void onClick(View v) {
        if (quietHours == null) {
            return;
        }
        // One handler serves both time rows; start decides which field is read now and written
        // after the pick.
        final boolean start = v.getId() == R.id.layout_start_time;
        long time = start ? quietHours.getStartTime() : quietHours.getEndTime();
        Bundle args = new Bundle();
        // Seconds from midnight become hour and minute: 79200 gives hour 22 and minute 0.
        args.putInt("hour", (int) (time / 3600));
        args.putInt("minute", (int) (time / 60 % 60));
        TimePickerDialogFragment picker = new TimePickerDialogFragment();
        picker.setArguments(args);
        // The picked time goes back to seconds: 7:30 gives 7 * 3600 + 30 * 60 = 27000.
        picker.setListener((dialog, hour, minute) -> onTimePicked(start, hour * 3600L + minute * 60L));
        picker.show(getChildFragmentManager(), "time_picker_dialog");
    }

    private void onTimePicked(boolean start, long seconds) {
        // Equal start and end times would make an empty span; they are refused.
        if (seconds == (start ? quietHours.getEndTime() : quietHours.getStartTime())) {
            ToastUtil.show(getContext(), R.string.error_quiet_hours_on_and_off_time_can_not_equal, Toast.LENGTH_LONG);
            return;
        }
        // Only the chosen end changes. The span may cross midnight, as 22:00 to 08:00 does.
        if (start) {
            quietHours.setStartTime(seconds);
        } else {
            quietHours.setEndTime(seconds);
        }
        // The texts update before save, so they show the new time even if the command later fails.
        showTimes();
        save();
    }

    private void save() {
        // A new default entry is not in the list yet, so it is added on the first save; the check
        // keeps it from being added twice.
        if (!quietHoursList.contains(quietHours)) {
            quietHoursList.add(quietHours);
        }
        loadingView.postShow();
        applySettings();
    }

    @Override
    public void onSendCmdSuccess(String cmd, ErrorInfo errorInfo, String taskid) {
        super.onSendCmdSuccess(cmd, errorInfo, taskid);
        // An errno of 0 starts the timeout, and loading stays up until a "set" broadcast cancels
        // it.
        if (errorInfo.getErrno() == 0) {
            startTimeout();
        } else if (TextUtils.equals(cmd, "21001")) {
            loadingView.showDefault();
            ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_SHORT);
            exceptionView.showLoadFailed(QuietHoursRefreshCallback.create(this));
        } else if (errorInfo.getErrno() != 212) {
            loadingView.showDefault();
            exceptionView.showLoadFailed(QuietHoursRefreshCallback.create(this));
        }
    }

    @Override
    public void onSendCmdError(String cmd, Throwable throwable) {
        Logger.error("onSendCmdError(cmd=" + cmd + ", throwable=" + throwable + ")");
        // A transport error on any command ends loading, shows a network toast and offers reload
        // through the retry view.
        loadingView.showDefault();
        ToastUtil.show(getContext(), R.string.error_network_anomaly, Toast.LENGTH_SHORT);
        exceptionView.showLoadFailed(QuietHoursRefreshCallback.create(this));
    }

    @Override
    public void showLoadError() {
        super.showLoadError();
        loadingView.showDefault();
        exceptionView.showLoadFailed(QuietHoursRefreshCallback.create(this));
    }

    private void setData(ArrayList<SweepStrategy> timerList, ArrayList<SweepStrategy> quietHoursList) {
        // New data ends any pending timeout.
        cancelTimeout();
        this.timerList = timerList;
        // A null list becomes an empty one, so save can add to it.
        this.quietHoursList = quietHoursList != null ? quietHoursList : new ArrayList<>();
        if (this.quietHoursList.isEmpty()) {
            // Nothing stored yet: 22:00 to 08:00, off until switched on.
            quietHours = new SweepStrategy();
            quietHours.setStartTime(22 * 3600L);
            quietHours.setEndTime(8 * 3600L);
            quietHours.setActive(false);
            quietHours.setUnlock(false);
        } else {
            quietHours = this.quietHoursList.get(0);
        }
        // The listener is detached first, so restoring the stored state does not report a toggle
        // or start a save.
        switchBox.setOnCheckedChangeListener(null);
        switchBox.setChecked(quietHours.isUnlock());
        switchBox.setOnCheckedChangeListener(QuietHoursCheckedListener.create(this));
        showTimes();
        exceptionView.hide();
        loadingView.showDefault();
    }

    private void showTimes() {
        // Uses the same seconds-to-HH:MM math as the adapter: 28800 shows as 08:00.
        startText.setText(String.format(Locale.getDefault(), "%02d:%02d", quietHours.getStartTime() / 3600, quietHours.getStartTime() / 60 % 60));
        endText.setText(String.format(Locale.getDefault(), "%02d:%02d", quietHours.getEndTime() / 3600, quietHours.getEndTime() / 60 % 60));
    }
}
