/*
 * Shows the device's quiet-hours list and keeps it in step with the robot. reload() hides the
 * panels, shows loading and calls queryStrategies. New lists arrive either as a local broadcast of
 * type "get" or as the editor's result, and both go through setData, which also cancels the load
 * timeout and drops pending toggles. A checkbox toggle changes the entry in place and records it
 * in pendingStrategies under the value applySettings returns. The 21001 reply with that taskid
 * settles the toggle, and a failure flips the entry back. A 21002 reply with errno 0 starts the
 * timeout that setData later cancels.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper.entity.SweepStrategyList;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the quiet-hours entries of a device that keeps several (page "quiet_hours_v2"). A row
 * opens the editor, its checkbox switches the entry on or off (21001 with both lists), and the add
 * button opens the editor for a new entry.
 */
public class QuietHoursFragmentV2 extends TimingSettingsFragment {

    private RecyclerView recyclerView;
    private ErrorStateView exceptionView;
    private LoadingView loadingView;
    private TextView addButton;
    private QuietHoursAdapterV2 adapter;
    /**
     * Entries switched by a checkbox whose 21001 reply has not come yet, keyed by the value
     * applySettings returned. The map is cleared whenever new lists arrive, so an old key can
     * never flip an entry that is now shown fresh.
     */
    private HashMap<String, SweepStrategy> pendingStrategies = new HashMap<>();

    private BroadcastReceiver sweepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.error("onReceive(intent=" + intent + ", type=" + intent.getStringExtra("type") + ")");
            // Only broadcasts whose "type" extra is "get" carry a list. Other types are logged and
            // ignored, and so is a "get" without data.
            if (TextUtils.equals(intent.getStringExtra("type"), "get")) {
                SweepStrategyList data = (SweepStrategyList) intent.getSerializableExtra("data");
                if (data != null) {
                    setData(data.getTimerList(), data.getQuietHoursList());
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and its listeners are made once per fragment, so a recreated view attaches
        // the same adapter with its items.
        adapter = new QuietHoursAdapterV2();
        adapter.setOnItemClickListener(QuietHoursIndexCallback.create(this));
        adapter.setOnItemCheckedListener(QuietHoursToggleCallback.create(this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiet_hours_v2, container, false);
        setupTitleBar(view, getString(R.string.quiet_hours), false);
        exceptionView = new ErrorStateView(view.findViewById(R.id.layout_exception));
        loadingView = new LoadingView(view.findViewById(R.id.layout_loading));
        addButton = view.findViewById(R.id.text_add);
        addButton.setOnClickListener(QuietHoursFragmentClickListener.create(this));
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so setData only runs while the views
        // it updates exist.
        LocalBroadcastHelper.getInstance(getContext()).registerReceiver(sweepReceiver,
                new IntentFilter("com.qihoo.smarthome.sweeper.SWEEP_STRATEGY_LIST"));
        reload();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastHelper.getInstance(getContext()).unregisterReceiver(sweepReceiver);
        super.onDestroyView();
    }

    /**
     * Starts a fresh load. The add button stays hidden until setData shows it, so no new entry can
     * be opened before the lists are known.
     */
    void reload() {
        exceptionView.hide();
        loadingView.postShow();
        addButton.setVisibility(View.GONE);
        queryStrategies();
    }

    void onViewClick(View view) {
        if (view.getId() == R.id.text_add) {
            onItemClicked(-1);
        }
    }

    /**
     * Opens the editor for the entry at index; -1 makes a new entry.
     */
    void onItemClicked(int index) {
        Bundle args = new Bundle();
        args.putString("sn", deviceSn);
        args.putInt("index", index);
        // Null lists are passed as empty lists, so the editor always receives both the timers and
        // the quiet hours.
        args.putSerializable("timer", timerList != null ? timerList : new ArrayList<SweepStrategy>());
        args.putSerializable("quiethours", quietHoursList != null ? quietHoursList : new ArrayList<SweepStrategy>());
        // The editor's answer returns to onActivityResult under request code 1000.
        FragmentsActivity.startFragmentForResult(this, "quiet_hours_editer", args, 1000);
    }

    void onItemToggled(int index, boolean isChecked) {
        // Ignores an index past the end of the list, for example from a row bound to an older
        // list. A negative index is not checked.
        if (quietHoursList == null || index >= quietHoursList.size()) {
            return;
        }
        SweepStrategy strategy = quietHoursList.get(index);
        // The entry is changed before any reply, so the checkbox state holds at once. If the
        // command fails, the change is undone.
        strategy.setUnlock(isChecked);
        // The key is what applySettings returns; onSendCmdSuccess later looks it up by the reply's
        // taskid.
        pendingStrategies.put(applySettings(), strategy);
    }

    @Override
    public void onSendCmdSuccess(String cmd, ErrorInfo errorInfo, String taskid) {
        super.onSendCmdSuccess(cmd, errorInfo, taskid);
        if (TextUtils.equals(cmd, "21002")) {
            // Errno 0 starts the timeout and waits for the list. Errno 212 leaves the loading
            // panel as it is. Any other errno shows the load-failed panel with a retry that calls
            // reload.
            if (errorInfo.getErrno() == 0) {
                startTimeout();
            } else if (errorInfo.getErrno() != 212) {
                loadingView.showDefault();
                exceptionView.showLoadFailed(QuietHoursRefreshCallbackV2.create(this));
                ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_SHORT);
            }
        } else if (TextUtils.equals(cmd, "21001")) {
            // The entry is removed on every 21001 reply, success or not, and only a failure
            // reverts it. Example: a box switched on sets unlock to true; on failure it goes back
            // to false and the list is redrawn.
            SweepStrategy strategy = pendingStrategies.remove(taskid);
            if (errorInfo.getErrno() != 0 && strategy != null) {
                strategy.setUnlock(!strategy.isUnlock());
                adapter.notifyDataSetChanged();
                ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onSendCmdError(String cmd, Throwable throwable) {
        Logger.error("onSendCmdError(cmd=" + cmd + ", throwable=" + throwable + ")");
        if (TextUtils.equals(cmd, "21002")) {
            loadingView.showDefault();
            exceptionView.showLoadFailed(QuietHoursRefreshCallbackV2.create(this));
        } else if (TextUtils.equals(cmd, "21001")) {
            // A network error has no taskid, so every pending toggle is undone, not just the one
            // behind this command.
            for (SweepStrategy strategy : pendingStrategies.values()) {
                strategy.setUnlock(!strategy.isUnlock());
            }
            pendingStrategies.clear();
            adapter.notifyDataSetChanged();
            ToastUtil.show(getContext(), R.string.error_network_anomaly_retry_later, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void showLoadError() {
        super.showLoadError();
        loadingView.showDefault();
        exceptionView.showLoadFailed(QuietHoursRefreshCallbackV2.create(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's RESULT_OK with data replaces the lists. A cancel keeps the current
        // ones.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            setData((ArrayList<SweepStrategy>) data.getSerializableExtra("timer"),
                    (ArrayList<SweepStrategy>) data.getSerializableExtra("quiethours"));
        }
    }

    /**
     * Takes the given lists as the new state. A null quiet-hours list becomes empty, so the
     * adapter and the empty check never see null. timerList may stay null; onItemClicked passes an
     * empty list instead.
     */
    private void setData(ArrayList<SweepStrategy> timerList, ArrayList<SweepStrategy> quietHoursList) {
        this.timerList = timerList;
        this.quietHoursList = quietHoursList != null ? quietHoursList : new ArrayList<>();
        cancelTimeout();
        pendingStrategies.clear();
        adapter.setItems(this.quietHoursList);
        if (this.quietHoursList.isEmpty()) {
            exceptionView.showNoTimer(getString(R.string.no_quiet_hours));
        } else {
            exceptionView.hide();
        }
        loadingView.showDefault();
        addButton.setVisibility(View.VISIBLE);
    }
}
