/*
 * Screen listing timed sweep plans. onCreate reads the device's support flags and model to
 * configure the adapter and the plan cap; onViewCreated registers for strategy-list local
 * broadcasts and sends the query command. A "get" broadcast carrying the list replaces timerList
 * and quietHoursList, sorts the timers and shows them. Toggling a row flips its unlock flag at
 * once, sends the whole list through applySettings, and keeps the strategy in pendingStrategies
 * under the returned task id so a failed reply can flip it back. Adding or tapping a plan opens an
 * editor with request code 1000, whose result replaces both lists.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.common.StatHelper;
import com.qihoo.smarthome.sweeper.entity.RepeatMode;
import com.qihoo.smarthome.sweeper.entity.SweepPlan;
import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper.entity.SweepStrategyList;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper.ui.panels.ErrorStateView;
import com.qihoo.smarthome.sweeper.ui.panels.LoadingView;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper2.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Timed sweep plan list; the cap on plan count comes from the device model in onCreate.
 */
public class SweepPlanFragmentV2 extends TimingSettingsFragment {

    private final int defaultMaxPlanCount = 15;
    private final int c60MaxPlanCount = 10;
    private int maxPlanCount = defaultMaxPlanCount;
    private SweeperSupport sweeperSupport;
    private RecyclerView recyclerView;
    private ErrorStateView exceptionView;
    private LoadingView loadingView;
    private SweepPlanAdapterV2 adapter;
    /**
     * Task id of each in-flight apply command mapped to the strategy it toggled, so the reply for
     * that task can confirm or revert it; emptied whenever a fresh list is shown.
     */
    private HashMap<String, SweepStrategy> pendingStrategies = new HashMap<>();
    private TextView addButton;

    ErrorStateView.RetryAction exceptionRetryListener = SweepPlanRefreshCallback.create(this);

    /**
     * A "get" message delivers the device's list. A "set" message records that this device has a
     * timer strategy set and rebroadcasts both current lists as an "update".
     */
    private BroadcastReceiver sweepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.error("onReceive(context" + context + ", intent=" + intent + ")");
            String sn = intent.getStringExtra("sn");
            Logger.error("sn=" + sn);
            String type = intent.getStringExtra("type");
            Logger.error("type=" + type);
            SweepStrategyList data = (SweepStrategyList) intent.getSerializableExtra("data");
            if (TextUtils.equals(type, "get")) {
                setSweepData(data);
            } else if (TextUtils.equals(type, "set")) {
                // Once recorded, addDefaultStrategyIfEmpty no longer adds the 4 PM placeholder for
                // this device.
                PrefsHelper.setDefaultSweepStrategySet(getContext(), "timer", sn);

                Intent updateIntent = new Intent("com.qihoo.smarthome.sweeper.SWEEP_STRATEGY_LIST");
                updateIntent.putExtra("type", "update");
                updateIntent.putExtra("timer", timerList);
                updateIntent.putExtra("quiethours", quietHoursList);
                LocalBroadcastHelper.getInstance(getContext()).sendBroadcast(updateIntent);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sweeperSupport = SweeperController.querySweeperSupport(deviceSn);
        Sweeper sweeper = SweeperController.querySweeper(deviceSn);
        // C60 devices are capped at 10 plans; any other model, or an unknown device, at 15.
        maxPlanCount = sweeper == null ? defaultMaxPlanCount : TextUtils.equals(sweeper.getModel(), "C60") ? c60MaxPlanCount : defaultMaxPlanCount;
        adapter = new SweepPlanAdapterV2(getContext());
        adapter.setModel(sweeper == null ? "" : sweeper.getModel());
        adapter.setMopEnabled(sweeperSupport.getMop() == 1);
        adapter.setSweepAreaEnabled(sweeperSupport.getSweepAreaInTimer()==1);
        adapter.setOnItemClickListener(SweepPlanItemCallback.create(this, sweeper));
        adapter.setOnCheckedListener(SweepPlanToggleCallback.create(this));
    }

    /**
     * One-off strategies (empty period) store absolute epoch seconds, converted with the local
     * calendar; repeating ones store seconds since midnight. Example: 30600 gives hour 30600/3600
     * = 8 and minute 510 % 60 = 30, so 08:30.
     */
    void openStrategyEditor(Sweeper sweeper, int index, SweepStrategy strategy) {
        int hour;
        int minute;
        if (strategy.getPeriod() == null || strategy.getPeriod().size() == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(strategy.getStartTime() * 1000L);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
        } else {
            long seconds = strategy.getStartTime();
            hour = (int) (seconds / 3600);
            minute = (int) (seconds / 60 % 60);
        }

        SweepPlan plan = new SweepPlan(new RepeatMode(strategy.getPeriod()), hour, minute, strategy.isUnlock(), strategy.getWorkNoisy(), strategy.getPriority());
        Bundle args = new Bundle();
        args.putString("sn", deviceSn);
        args.putInt("index", index);
        args.putLong("mapId", mapId);
        args.putSerializable("data", plan);
        args.putSerializable("timer", timerList);
        args.putSerializable("quiethours", quietHoursList);
        args.putString("model", sweeper == null ? "" : sweeper.getModel());
        // Request code 1000 is the one onActivityResult matches to take the edited lists.
        FragmentsActivity.startFragmentForResult(this, getSetTimeAction(), args, 1000);
    }

    /**
     * Devices that support sweep areas in timers get the v2 editor; both the add and edit paths go
     * through this.
     */
    private String getSetTimeAction(){
        return sweeperSupport.getSweepAreaInTimer()==1?"set_time_v2":"set_time";
    }

    /**
     * Turning on a room or area strategy made for a different map is refused with a toast.
     * notifyDataSetChanged then redraws the row, so the checkbox shows the strategy's unchanged
     * unlock flag again. Any other change updates the flag before sending, and the reply handlers
     * revert it on failure.
     */
    void onStrategyUnlockChanged(boolean isUnlock, int position, SweepStrategy sweepStrategy) {
        Logger.error("sweepStrategy=" + sweepStrategy);
        if (sweepStrategy != null) {
            if (isUnlock && sweepStrategy.isRoomSweep() && sweepStrategy.getMapId() != mapId) {
                ToastUtil.show(getContext(), R.string.invalid_timer_reset_room_number, Toast.LENGTH_LONG, Gravity.CENTER);
                adapter.notifyDataSetChanged();
            } else if (isUnlock && sweepStrategy.isAreaSweep() && sweepStrategy.getMapId() != mapId) {
                ToastUtil.show(getContext(), R.string.invalid_timer_reset_the_cleaning_area, Toast.LENGTH_LONG, Gravity.CENTER);
                adapter.notifyDataSetChanged();
            } else {
                sweepStrategy.setUnlock(isUnlock);
                long startTime = sweepStrategy.getStartTime();
                // A start time above one day can only be an absolute timestamp for a one-off plan.
                // If it is in the past, whole days are added until it is no longer before now,
                // keeping the time of day. Example: now minus 30 h becomes now minus 6 h, then now
                // plus 18 h.
                if ((sweepStrategy.getPeriod() == null || sweepStrategy.getPeriod().size() == 0) && startTime > 24 * 3600) {
                    long current = System.currentTimeMillis() / 1000;
                    while (startTime < current) {
                        startTime += 24 * 3600;
                    }
                    sweepStrategy.setStartTime(startTime);
                }
                // applySettings sends the whole list, including this change. The returned task id
                // keys the pending entry that onSendCmdSuccess or onSendCmdError resolves.
                String taskId = applySettings();
                pendingStrategies.put(taskId, sweepStrategy);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sweep_plan, container, false);
        setupTitleBar(view, getString(R.string.sweep_plan), false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IntentFilter feedbackFilter = new IntentFilter();
        feedbackFilter.addAction("com.qihoo.smarthome.sweeper.SWEEP_STRATEGY_LIST");
        LocalBroadcastHelper.getInstance(getContext()).registerReceiver(sweepReceiver, feedbackFilter);

        // Needs initViews to have run, since reloadStrategies touches the loading, error and add
        // views.
        reloadStrategies();
        StatHelper.incrementStat(getContext(), "1015");
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so no broadcast reaches views that are
        // gone.
        LocalBroadcastHelper.getInstance(getContext()).unregisterReceiver(sweepReceiver);
        super.onDestroyView();
    }

    private void initViews(View view) {
        exceptionView = new ErrorStateView(view.findViewById(R.id.layout_exception));
        loadingView = new LoadingView(view.findViewById(R.id.layout_loading));
        addButton = view.findViewById(R.id.text_add);
        addButton.setOnClickListener(SweepPlanAddClickListener.create(this));
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    void onAddClick(View view) {
        onPlusClick();
    }

    /**
     * The add button stays hidden until setTimerData shows a list, so no plan can be added before
     * the count against the cap is known.
     */
    final void reloadStrategies() {
        exceptionView.hide();
        loadingView.postShow();
        addButton.setVisibility(View.GONE);
        queryStrategies();
    }

    @Override
    public void onSendCmdSuccess(String cmd, ErrorInfo errorInfo, String taskid) {
        Logger.error("onSendCmdSuccess(cmd=" + cmd + ", errorInfo=" + errorInfo + ", taskid=" + taskid + ")");
        // super runs first so the base class can start the server fallback when a query gets errno
        // 212.
        super.onSendCmdSuccess(cmd, errorInfo, taskid);
        // Query: errno 0 means the list will arrive by broadcast, so a 15 s timeout starts. Errno
        // 212 keeps the loading state while the base class reads from the server. Any other errno
        // shows the retry view.
        if (TextUtils.equals(cmd, "21002")) {
            if (errorInfo.getErrno() == 0) {
                startTimeout();
            } else if (errorInfo.getErrno() != 212) {
                loadingView.showDefault();
                exceptionView.showLoadFailed(exceptionRetryListener);
                ToastUtil.show(getContext(), errorInfo.getErrmsg(), Toast.LENGTH_SHORT);
            }
        } else if (TextUtils.equals(cmd, "21001")) {
            // Apply: success just drops the pending entry. Failure inverts the flag back, because
            // onStrategyUnlockChanged set it to the requested value before sending.
            if (errorInfo.getErrno() == 0) {
                pendingStrategies.remove(taskid);
                adapter.notifyDataSetChanged();
            } else {
                if (errorInfo.getErrno() == 212) {
                    ToastUtil.show(getContext(), R.string.error_sweeper_offline_please_check_network, Toast.LENGTH_LONG);
                }
                SweepStrategy strategy = pendingStrategies.remove(taskid);
                if (strategy != null) {
                    strategy.setUnlock(!strategy.isUnlock());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onSendCmdError(String cmd, Throwable throwable) {
        Logger.error("onSendCmdError(throwable=" + throwable + ")");
        if (TextUtils.equals(cmd, "21002")) {
            loadingView.showDefault();
            exceptionView.showLoadFailed(exceptionRetryListener);
        } else if (TextUtils.equals(cmd, "21001")) {
            for (SweepStrategy sweepStrategy : pendingStrategies.values()) {
                sweepStrategy.setUnlock(!sweepStrategy.isUnlock());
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
        exceptionView.showLoadFailed(exceptionRetryListener);
    }

    @Override
    public void onPlusClick() {
        // The count includes any default placeholder row, so a placeholder uses one slot of the
        // cap.
        if (adapter.getItemCount() < maxPlanCount) {
            Sweeper sweeper = SweeperController.querySweeper(deviceSn);
            Bundle args = new Bundle();
            args.putString("sn", deviceSn);
            args.putSerializable("timer", timerList);
            args.putSerializable("quiethours", quietHoursList);
            args.putString("model", sweeper == null ? "" : sweeper.getModel());
            FragmentsActivity.startFragmentForResult(this, getSetTimeAction(), args, 1000);
        } else {
            ToastUtil.show(getContext(), getFormattedStringOrEmpty(R.string.sweep_plan_max_num_tips, maxPlanCount), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.error("onActivityResult(requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data + ")");
        // The editor returns both lists; they replace the current ones wholesale.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1000) {
                setTimerData((ArrayList<SweepStrategy>) data.getSerializableExtra("timer"), (ArrayList<SweepStrategy>) data.getSerializableExtra("quiethours"));
            }
        }
    }

    private void setSweepData(SweepStrategyList sweepStrategyList) {
        Logger.error("setData(sweepStrategyList=" + sweepStrategyList + ")");
        if (sweepStrategyList != null) {
            setTimerData(sweepStrategyList.getTimerList(), sweepStrategyList.getQuietHoursList());
        }
    }

    /**
     * A null timer list keeps the fields but leaves the screen in its loading state. Otherwise the
     * timers are sorted by start time and a placeholder may be added. Pending toggles are dropped
     * because the new list replaces the old objects. The query timeout is cancelled and the rows
     * are shown.
     */
    private void setTimerData(ArrayList<SweepStrategy> timerList, ArrayList<SweepStrategy> quietHoursList) {
        this.timerList = timerList;
        this.quietHoursList = quietHoursList;
        Logger.error("setData -> mTimerList=" + this.timerList);
        Logger.error("setData -> mQuietHoursList=" + this.quietHoursList);
        if (this.timerList != null) {
            // Ascending by getStartTime, so the earliest plan is listed first.
            Collections.sort(this.timerList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareStartTime((SweepStrategy) o1, (SweepStrategy) o2);
                }

                public int compareStartTime(SweepStrategy a, SweepStrategy b) {
                    return (int) (a.getStartTime() - b.getStartTime());
                }
            });

            addDefaultStrategyIfEmpty(this.timerList);

            pendingStrategies.clear();
            adapter.clear();
            adapter.addStrategies(this.timerList);

            cancelTimeout();

            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() < 1) {
                exceptionView.showEmptySweepPlan();
            } else {
                exceptionView.hide();
            }
            loadingView.showDefault();
            addButton.setVisibility(View.VISIBLE);
        }
    }

    private void addDefaultStrategyIfEmpty(ArrayList<SweepStrategy> timerList) {
        // Added only when the "defaultItem" argument is set, the list is empty and no strategy is
        // yet recorded for this device. It is a daily plan at 16:00 (57600 s since midnight), off,
        // with priority 0 and noise "auto".
        if (defaultItem && timerList != null && timerList.size() == 0 && !PrefsHelper.isDefaultSweepStrategySet(getContext(), "timer", deviceSn)) {
            SweepStrategy strategy = new SweepStrategy();
            strategy.setActive(true);
            strategy.setUnlock(false);
            strategy.setStartTime(16 * 3600); // 4PM
            strategy.setPeriod(Arrays.asList(0, 1, 2, 3, 4, 5, 6));
            strategy.setPriority(0);
            strategy.setWorkNoisy("auto");
            timerList.add(strategy);
        }
    }
}
