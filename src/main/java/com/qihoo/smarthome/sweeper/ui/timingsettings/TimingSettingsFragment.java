/*
 * Base for the timing screens. It keeps the timer and quiet-hours lists that subclasses show and
 * edit, sends the query command "21002" and the apply command "21001", and runs a 15 second
 * timeout that calls showLoadError, which is empty here for subclasses to override. When the
 * outstanding query gets errno 212, the stored strategy is read from the server. A good result is
 * passed to PushReceiverService.handleCleanStrategy as a "get" result for this device. A failed
 * one goes to onSendCmdError under the original command.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.common.BaseFragment;
import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper.entity.SweepStrategyList;
import com.qihoo.smarthome.sweeper.entity.SweepStrategyListData;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper.net.entity.Head;
import com.qihoo.smarthome.sweeper.push.PushReceiverService;
import com.qihoo.smarthome.sweeper.ui.SweeperFragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TimingSettingsFragment extends SweeperFragment {

    /**
     * Null until a list is loaded or handed back by an editor.
     */
    protected ArrayList<SweepStrategy> timerList;

    protected ArrayList<SweepStrategy> quietHoursList;

    /**
     * Task id of the latest query; only replies with this id trigger the server fallback.
     */
    private String pendingTaskId;

    /**
     * Index of the entry an editor works on (argument "index"); the editors set it.
     */
    protected int selectedIndex;

    protected boolean defaultItem;
    /**
     * -1 when no "mapId" argument is given.
     */
    protected long mapId;
    private Disposable timeoutDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            defaultItem = args.getBoolean("defaultItem", false);
            mapId = args.getLong("mapId", -1);
        }
    }

    protected void queryStrategies() {
        pendingTaskId = sendCommand("21002", "");
    }

    /**
     * Merges both lists into one, timers first, skipping any that are null, and sends it as JSON
     * via Gson. Returns the command's task id, which callers use to match the reply.
     */
    protected String applySettings() {
        Logger.error("applySetting()");
        Logger.error("applySetting -> mTimerList=" + timerList);
        Logger.error("applySetting -> mQuietHoursList=" + quietHoursList);
        ArrayList<SweepStrategy> list = new ArrayList<>();
        if (timerList != null)
            list.addAll(timerList);
        if (quietHoursList != null)
            list.addAll(quietHoursList);
        String cmd = "21001";
        return sendCommand(cmd, new Gson().toJson(new SweepStrategyList(list)));
    }

    /**
     * Uses the same "timer" and "quiethours" keys that the list screen reads in onActivityResult.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("timer", timerList);
        intent.putExtra("quiethours", quietHoursList);
        setResult(Activity.RESULT_OK, intent);
        finishHostActivity();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSendCmdSuccess(String cmd, ErrorInfo errorInfo, String taskid) {
        if (TextUtils.equals(pendingTaskId, taskid)) {
            if (errorInfo.getErrno() == 212) {
                // The device is offline, so read the stored strategy from the server instead
                LoginApi.getInstance().querySetting(deviceSn, "cleaningStrategy").compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(TimingHeadConsumer.create(this, taskid, cmd), o -> onCommandError(cmd, (Throwable) o));
            }
        }
    }

    /**
     * A nonzero errno is turned into a send error under the original command, so subclasses show
     * their usual failure state.
     */
    void onStrategyQueryResult(String taskid, String cmd, Head head) {
        if (head.getErrno() == 0) {
            SweepStrategyListData data = (SweepStrategyListData) head.getData();
            if (data != null) {
                PushReceiverService.handleCleanStrategy(getContext(), taskid, deviceSn, "get", data.getSweepStrategyList());
            }
        } else {
            onSendCmdError(cmd, new RuntimeException("empty data!"));
        }
    }

    private void onCommandError(String cmd, Throwable throwable) {
        onSendCmdError(cmd, throwable);
    }

    protected void startTimeout() {
        // Emits once on the main thread after 15 s unless cancelled, and is tied to DESTROY_VIEW
        // so it cannot fire after the view is gone.
        timeoutDisposable = Observable.timer(15, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .compose(observeEvent(BaseFragment.Event.DESTROY_VIEW))
                .subscribe(TimeValueConsumer.create(this));
    }

    void onTimeout(Long aLong) {
        showLoadError();
    }

    /**
     * Safe to call repeatedly or before any timeout was started.
     */
    protected void cancelTimeout() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
        }
    }

    public void showLoadError() {
    }
}
