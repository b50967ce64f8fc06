package com.qihoo.smarthome.sweeper.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.qihoo.common.log.Logger;
import com.qihoo.common.widget.ToastUtil;
import com.qihoo.smarthome.sweeper.controller.SettingsView;
import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;
import com.qihoo.smarthome.sweeper2.R;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the device screens: the device sn from the "sn" argument, the title bar, feature checks,
 * commands sent straight through the cloud API (sendCommand) and the presenter callbacks.
 */
public class SweeperFragment extends BaseTitleFragment implements SettingsView {

    protected String deviceSn;

    private final Set<String> sentTasks = new HashSet<>();
    private final CompositeDisposable requests = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            deviceSn = args.getString("sn");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        requests.clear();
        super.onDestroy();
    }

    /**
     * True when the support flag is 1. Otherwise a toast says the firmware lacks the feature, and
     * with finish the host activity closes.
     */
    public boolean checkFeatureSupported(int support, boolean finish) {
        if (support == 1) {
            return true;
        }
        ToastUtil.show(getContext(), R.string.firmware_not_support_feature, Toast.LENGTH_LONG);
        if (finish) {
            finishHostActivity();
        }
        return false;
    }

    public boolean isTimedSweepModeEnabled(int timedSweepMode) {
        return timedSweepMode == 1;
    }

    /**
     * Sends cmd with its JSON data to the device through the cloud. The cloud's answer comes back in
     * onSendCmdSuccess (any errno) or onSendCmdError; the device's reply arrives by push.
     *
     * @return the task id of the command
     */
    public String sendCommand(final String cmd, String data) {
        final String taskId = UUID.randomUUID().toString();
        sentTasks.add(taskId);
        Logger.error("sendCommand(sn=" + deviceSn + ", cmd=" + cmd + ", data=" + data + ", taskid=" + taskId + ")");
        requests.add(LoginApi.getInstance().sendCommand(deviceSn, cmd, data, taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(errorInfo -> onSendCmdSuccess(cmd, errorInfo, taskId),
                        throwable -> onSendCmdError(cmd, throwable)));
        return taskId;
    }

    /** Whether taskId was sent by this screen's sendCommand. */
    public boolean isPendingTask(String taskId) {
        return taskId != null && sentTasks.contains(taskId);
    }

    /** The cloud answered a command of sendCommand (errno 0 = passed on to the device). */
    public void onSendCmdSuccess(String cmd, ErrorInfo errorInfo, String taskid) {
        Logger.error("onSendCmdSuccess(cmd=" + cmd + ", errno=" + (errorInfo == null ? null : errorInfo.getErrno())
                + ", taskid=" + taskid + ")");
    }

    /** A command of sendCommand could not be sent. */
    public void onSendCmdError(String cmd, Throwable throwable) {
        Logger.error("onSendCmdError(cmd=" + cmd + ", throwable=" + throwable + ")");
    }

    // Presenter callbacks that subclasses override and call up to.

    @Override
    public void onMapInfo(MapInfo mapInfo) {
    }

    @Override
    public void onCmdResponse(String cmd, String data, String taskId) {
    }

    @Override
    public void onSweeperUpdated() {
    }

    @Override
    public void onPropertyChanged(String cmd, String data) {
    }
}
