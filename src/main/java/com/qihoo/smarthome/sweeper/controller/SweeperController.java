/*
 * Sends commands for one device serial number to the cloud and turns what comes back into
 * SweeperListener callbacks on the main thread. Each command gets a task id that is recorded in
 * cmdTasks and in the state object obtained by serial number. Timed commands also get a time-out
 * scheduled there; untimed ones do not. Rx answers are observed on the main thread and reach the
 * instance handlers through the static entry points. Device changes arrive through StateListener,
 * and dispatchChanges compares them with the last values passed on, so each callback fires only on
 * a real change. start must come before any callbacks, and stop detaches the listener, drops the
 * queued initial dispatch and disposes in-flight requests.
 */
package com.qihoo.smarthome.sweeper.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huawei.hiardemo.java.c.ARUtils;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.entity.SweepArea;
import com.qihoo.smarthome.sweeper.entity.SweepAreaList;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.net.api.LoginApi;
import com.qihoo.smarthome.sweeper.net.entity.ErrorInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Command presenter of one device screen. Commands go to the cloud through LoginApi.sendCommand
 * with a task id; the cloud's answer is reported as onCmdSent / onCmdError. The device's replies,
 * reports and the pending-command time-outs come back by push into state.SweeperController, on
 * which this presenter listens, and are turned into the SweeperListener callbacks.
 */
public class SweeperController {

    /**
     * Used by every timed send, including the status request; untimed sends and the heartbeat
     * schedule no time-out at all.
     */
    private static final int CMD_TIMEOUT_SECONDS = 15;

    private final String sn;
    final SweeperListener listener;
    /**
     * Obtained by serial number in the constructor. It holds the cached device, map, path and area
     * list, the task and pending-command bookkeeping, and the listener list this presenter joins
     * in start.
     */
    final com.qihoo.smarthome.sweeper.state.SweeperController state;
    private final StateListener stateListener = new StateListener();
    /**
     * Bound to the main looper, so the dispatch posted by start runs on the UI thread after the
     * current call stack unwinds.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * clear in stop disposes every subscription yet leaves the container usable, so a later start
     * followed by new sends still works.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    private final Gson gson = new Gson();
    /** Last task id per command, handed back with its time-out. */
    final Map<String, String> cmdTasks = new HashMap<>();
    /**
     * Guards against adding stateListener twice when start is called repeatedly, and against
     * removing it when never added.
     */
    private boolean started = false;

    // Last values passed on, to tell which callbacks a change of the cached device needs.
    private String lastTitle;
    /**
     * All these caches begin as null, so the first dispatch fires each callback whose compared
     * value is non-null; for example, onDeviceOnline fires once for the first known online flag.
     */
    private String lastOnline;
    private String lastStatus;
    private String lastMode;
    private String lastBattery;
    private String lastError;
    private String lastPosition;
    private String lastArea;
    private MapInfo lastMapInfo;
    private SweepAreaList lastAreaList;

    public SweeperController(String sn, SweeperListener listener) {
        this.sn = sn;
        this.listener = listener;
        this.state = com.qihoo.smarthome.sweeper.state.SweeperController.getInstance(sn);
    }

    /** Starts listening; what is already known is passed on once, after the caller returns. */
    public void start() {
        if (!started) {
            started = true;
            state.addListener(stateListener);
            // Queued rather than called directly, so the caller finishes its own setup before the
            // first burst of callbacks. stop removes it if it has not run yet.
            handler.post(this::dispatchChanges);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            state.removeListener(stateListener);
        }
        // Runs even when not started, clearing any still-queued dispatchChanges so no callback
        // reaches a stopped screen.
        handler.removeCallbacksAndMessages(null);
        // Disposes in-flight sends, so their result or error consumers no longer run after stop.
        requests.clear();
    }

    public Sweeper getSweeper() {
        return state.getSweeper();
    }

    public boolean isCmdPending(String cmd) {
        return state.hasPendingCmd(cmd);
    }

    public boolean isArSupported(Context context) {
        SweeperSupport support = com.qihoo.smarthome.sweeper.state.SweeperController.querySweeperSupport(sn);
        // Short-circuit order: the platform AR check runs only when the device's support record
        // exists and its arSweep flag is 1.
        return support != null && support.getArSweep() == 1 && ARUtils.isArSupported(context);
    }

    // ---- queries ----

    /** Status (20001), then the charging pile (21008) and the rooms (21004). */
    public void requestStatus() {
        String taskId = newTaskId();
        // Only the status command is timed; the pile and room queries below go through sendUntimed
        // and can never time out. The method returns nothing, unlike send.
        track("20001", taskId, CMD_TIMEOUT_SECONDS);
        // Uses the status consumers instead of the generic ones, so errno 212 can mark the device
        // offline before the usual result handling.
        requests.add(LoginApi.getInstance().sendCommand(sn, "20001", "{}", taskId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(StatusResultConsumer.of(this, "20001", "{}", taskId),
                        StatusErrorConsumer.of(this, "20001", taskId),
                        MessageAction.of("requestStatus")));
        sendUntimed("21008", "{}");
        sendUntimed("21004", "{}");
    }

    public void loadMap() {
        send("20002", "{}");
    }

    /** Asks for the path from the first point not cached yet. */
    public void fetchPath() {
        PathInfo path = state.getPathInfo();
        long next = 0;
        if (path != null && path.getPosArray() != null) {
            // Continues from the next point after the cached ones. Example: startPos 100 with 50
            // cached points gives 150. With no path, or a path without a point array, the request
            // starts at 0.
            next = path.getStartPos() + path.getPosArray().size();
        }
        requestPath(next);
    }

    public void requestPath(long startPos) {
        JsonObject data = new JsonObject();
        data.addProperty("startPos", startPos);
        sendUntimed("21011", data.toString());
    }

    public void sendHeartBeat(int seconds) {
        JsonObject data = new JsonObject();
        data.addProperty("time", seconds);
        // The heartbeat's task id is neither stored in cmdTasks nor added to the state tasks, and
        // no time-out is scheduled. Its result is only logged, and its errors go to
        // heartBeatFailed.
        requests.add(LoginApi.getInstance().sendCommand(sn, "21006", data.toString(), newTaskId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doFinally(FinallyMessageAction.of("sendHeartBeat"))
                .subscribe(HeartBeatResultConsumer.of(this), HeartBeatErrorConsumer.getInstance()));
    }

    public void requestEndPointInfo() {
        send("21026", "{}");
    }

    public void queryNetworkInfo() {
        send("21019", "{}");
    }

    // ---- sweeping ----

    public String startSweep() {
        return startSweep(newTaskId());
    }

    public String startSweep(String taskId) {
        return send("21005", cleanType("total").toString(), taskId);
    }

    /** Sweeps all rooms of the smart map. */
    public String startSmartSweep(String taskId) {
        return send("21005", cleanType("smart").toString(), taskId);
    }

    /** The rooms to sweep are the active ids of the list, in its order unless autoOrder. */
    public String startRoomSweep(String cleanId, SweepAreaList sweepAreaList) {
        // The list is serialised as a JSON object and the extra fields are added to it. A null
        // list becomes JsonNull, whose getAsJsonObject throws IllegalStateException.
        JsonObject data = gson.toJsonTree(sweepAreaList).getAsJsonObject();
        data.addProperty("cleanType", "smart");
        data.addProperty("cleanId", cleanId);
        return send("21005", data.toString());
    }

    /**
     * @param update the areas of the running area sweep are changed (no new start)
     */
    public String startAreaSweep(List<SweepArea> areas, boolean update, String taskId) {
        JsonObject data = new JsonObject();
        data.add("value", gson.toJsonTree(areas));
        data.addProperty("update", update ? 1 : 0);
        return send("21003", data.toString(), taskId);
    }

    public String pauseSweep() {
        return send("21017", action("pause"));
    }

    public String resumeSweep(String taskId) {
        return send("21017", action("resume"), taskId);
    }

    public String startCharge(String taskId) {
        return send("21012", action("start"), taskId);
    }

    public String pauseCharge() {
        return send("21012", action("pause"));
    }

    public String setSweepMode(int mode, String cleanType) {
        JsonObject data = cleanType(cleanType);
        data.addProperty("mode", mode);
        return send("21022", data.toString());
    }

    public String setWaterVolume(int water, String cleanType) {
        JsonObject data = cleanType(cleanType);
        data.addProperty("water", water);
        return send("21023", data.toString());
    }

    /** @param mopOnly mop only (mop status 2) instead of sweep and mop (1) */
    public String setMopMode(boolean mopOnly) {
        JsonObject data = new JsonObject();
        data.addProperty("mopStatus", mopOnly ? 2 : 1);
        // Shares command 21023 with setWaterVolume, so in cmdTasks the later of the two replaces
        // the other's task id.
        return send("21023", data.toString());
    }

    public String setARMode(String json) {
        return send("23001", json);
    }

    // ---- map ----

    /** Forbid areas, mop forbid areas and virtual walls, sent with the current sweep areas. */
    public String setForbidAreas(List<?> forbidAreas, List<SweepArea> areas, String taskId) {
        JsonObject data = new JsonObject();
        data.add("forbid", gson.toJsonTree(forbidAreas));
        data.add("areas", gson.toJsonTree(areas));
        return send("21007", data.toString(), taskId);
    }

    public String setSmartForbidArea(boolean accept, long mapId, int areaId) {
        JsonObject data = new JsonObject();
        data.addProperty("accept", accept ? 1 : 0);
        data.addProperty("mapId", mapId);
        data.addProperty("id", areaId);
        return send("26000", data.toString());
    }

    /** @param type "areaModify", "saveMap" or "autoSet" */
    public String saveSmartArea(String cleanId, long mapId, String type, SweepAreaList sweepAreaList) {
        JsonObject data = gson.toJsonTree(sweepAreaList).getAsJsonObject();
        data.addProperty("cleanId", cleanId);
        data.addProperty("mapId", mapId);
        data.addProperty("type", type);
        return send("26100", data.toString());
    }

    /** Rooms the app made for a map that had none. */
    public String createSmartArea(String cleanId, SweepAreaList sweepAreaList) {
        JsonObject data = gson.toJsonTree(sweepAreaList).getAsJsonObject();
        data.addProperty("cleanId", cleanId);
        data.addProperty("type", "create");
        return send("26100", data.toString());
    }

    /** Restores a backup map on the device. */
    public String changeMap(String cleanId, String downUrl, String md5) {
        JsonObject data = new JsonObject();
        data.addProperty("cleanId", cleanId);
        data.addProperty("downUrl", downUrl);
        data.addProperty("md5", md5);
        return send("21025", data.toString());
    }

    public String rotateMap(long mapId, int angle) {
        JsonObject data = new JsonObject();
        data.addProperty("mapId", mapId);
        data.addProperty("angle", angle);
        return send("26200", data.toString());
    }

    public String deleteMap() {
        return send("21024", "{}");
    }

    // ---- device settings (one property each) ----

    public String setVolume(int volume) {
        // All four settings below go out as command 21009 with a single key. A time-out for 21009
        // is therefore reported with whichever task id was sent last.
        return setProperty("vol", volume);
    }

    public String setLedEnabled(boolean enabled) {
        return setProperty("led", enabled ? 1 : 0);
    }

    public String setCarpetMode(boolean enabled) {
        return setProperty("autoBoost", enabled ? 1 : 0);
    }

    public String setSoftAlongWall(int soft) {
        return setProperty("soft", soft);
    }

    private String setProperty(String key, int value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return send("21009", data.toString());
    }

    // ---- sending ----

    private static String newTaskId() {
        // Random UUID strings, so task ids from separate sends do not collide in practice, even
        // for the same command.
        return UUID.randomUUID().toString();
    }

    private static JsonObject cleanType(String type) {
        JsonObject data = new JsonObject();
        data.addProperty("cleanType", type);
        return data;
    }

    private static String action(String action) {
        JsonObject data = new JsonObject();
        data.addProperty("action", action);
        return data.toString();
    }

    private String send(String cmd, String data) {
        return send(cmd, data, newTaskId());
    }

    /** Sends a command whose reply is awaited; after CMD_TIMEOUT_SECONDS it times out. */
    private String send(String cmd, String data, String taskId) {
        // A null task id from the caller gets a fresh one, so the returned id is never null.
        if (taskId == null) {
            taskId = newTaskId();
        }
        Logger.error("sendCommand(sn=" + sn + ", cmd=" + cmd + ", data=" + data + ", taskid=" + taskId + ")");
        // Registered before the request is subscribed, so the task id and the time-out exist
        // before any cloud answer or device reply can arrive.
        track(cmd, taskId, CMD_TIMEOUT_SECONDS);
        requests.add(LoginApi.getInstance().sendCommand(sn, cmd, data, taskId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(CmdResultConsumer.of(this, cmd, data, taskId), CmdErrorConsumer.of(this, cmd, taskId),
                        MessageAction.of("sendCommand " + cmd)));
        // Returned so the caller can match the id against onCmdSent, onCmdResponse, onCmdError and
        // onCmdTimeout.
        return taskId;
    }

    /** Sends a command without a time-out (polling). */
    private String sendUntimed(String cmd, String data) {
        String taskId = newTaskId();
        // Same bookkeeping as track, minus scheduleCmdTimeout. The failure handlers therefore
        // remove only the task and no pending command.
        cmdTasks.put(cmd, taskId);
        state.addTask(taskId, cmd);
        requests.add(LoginApi.getInstance().sendCommand(sn, cmd, data, taskId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(UntimedCmdResultConsumer.of(this, cmd, data, taskId),
                        UntimedCmdErrorConsumer.of(this, cmd, taskId)));
        return taskId;
    }

    private void track(String cmd, String taskId, int timeoutSeconds) {
        // Keyed by command, so a second send of the same command before the first finishes
        // overwrites its task id. The time-out then reports the newer id.
        cmdTasks.put(cmd, taskId);
        state.addTask(taskId, cmd);
        state.scheduleCmdTimeout(cmd, sn, timeoutSeconds);
    }

    /** The cloud's answer to a command with a time-out. */
    void onSendResult(String cmd, String data, String taskId, ErrorInfo errorInfo) {
        // A null ErrorInfo counts as failure, and reportError reports it with errno -1 and an
        // empty message.
        if (errorInfo != null && errorInfo.getErrno() == 0) {
            listener.onCmdSent(cmd, taskId);
        } else {
            // Drops the pending command and its task, so a refused command neither times out later
            // nor matches a device reply.
            state.removePendingCmd(cmd);
            state.removeTask(taskId);
            reportError(cmd, errorInfo, taskId);
        }
    }

    /** The cloud's answer to a command without a time-out. */
    void onUntimedSendResult(String cmd, String data, String taskId, ErrorInfo errorInfo) {
        if (errorInfo != null && errorInfo.getErrno() == 0) {
            listener.onCmdSent(cmd, taskId);
        } else {
            state.removeTask(taskId);
            reportError(cmd, errorInfo, taskId);
        }
    }

    /** The cloud's answer to the status request; 212 means the device is offline. */
    void onStatusRequestResult(String cmd, String data, String taskId, ErrorInfo errorInfo) {
        // Errno 212 marks the device offline and still falls through to onSendResult, which
        // reports it to the screen as an error with errno 212.
        if (errorInfo != null && errorInfo.getErrno() == 212) {
            state.setOffline();
        }
        onSendResult(cmd, data, taskId, errorInfo);
    }

    void onSendFailed(String cmd, String taskId, Throwable throwable) {
        Logger.error("sendCommand(cmd=" + cmd + ", taskid=" + taskId + ") failed: " + throwable);
        state.removePendingCmd(cmd);
        state.removeTask(taskId);
        // A Throwable without a message turns into the text "null" through String.valueOf, so
        // errmsg is never null here.
        listener.onCmdError(cmd, -1, String.valueOf(throwable.getMessage()), taskId);
    }

    void onUntimedSendFailed(String cmd, String taskId, Throwable throwable) {
        Logger.error("sendCommand(cmd=" + cmd + ", taskid=" + taskId + ") failed: " + throwable);
        state.removeTask(taskId);
        listener.onCmdError(cmd, -1, String.valueOf(throwable.getMessage()), taskId);
    }

    void onHeartBeatResult(ErrorInfo errorInfo) {
        Logger.info("heartbeat errno=" + (errorInfo == null ? null : errorInfo.getErrno()));
    }

    private void reportError(String cmd, ErrorInfo errorInfo, String taskId) {
        // Without an ErrorInfo the screen gets errno -1 and an empty message, the same errno used
        // for failed requests.
        int errno = errorInfo == null ? -1 : errorInfo.getErrno();
        String errmsg = errorInfo == null ? "" : errorInfo.getErrmsg();
        listener.onCmdError(cmd, errno, errmsg, taskId);
    }

    // Entry points of the Rx callback classes of this package.

    static void onHeartBeat(SweeperController controller, ErrorInfo errorInfo) {
        controller.onHeartBeatResult(errorInfo);
    }

    static void sendFailed(SweeperController controller, String cmd, String taskId, Throwable throwable) {
        controller.onSendFailed(cmd, taskId, throwable);
    }

    static void heartBeatFailed(Throwable throwable) {
        Logger.error("heartbeat failed: " + throwable);
    }

    static void untimedFailed(SweeperController controller, String cmd, String taskId, Throwable throwable) {
        controller.onUntimedSendFailed(cmd, taskId, throwable);
    }

    static void statusResult(SweeperController controller, String cmd, String data, String taskId, ErrorInfo errorInfo) {
        controller.onStatusRequestResult(cmd, data, taskId, errorInfo);
    }

    static void statusFailed(SweeperController controller, String cmd, String taskId, Throwable throwable) {
        // Status failures share the timed failure path, which removes the pending 20001 and its
        // task.
        controller.onSendFailed(cmd, taskId, throwable);
    }

    static void completeMessageAction(String message) {
        Logger.debug(message + " complete");
    }

    static void finishMessageAction(String message) {
        Logger.debug(message + " finished");
    }

    // ---- from state.SweeperController ----

    /** Compares the cached device, map and area list with what was passed on last. */
    void dispatchChanges() {
        // Device fields are compared as strings, so a numeric value counts as changed only when
        // its text form differs.
        Sweeper sweeper = state.getSweeper();
        if (sweeper != null) {
            String title = sweeper.getTitle();
            // TextUtils.equals treats two nulls as equal, so a device whose title is still null
            // does not fire onSweeperUpdated.
            if (!TextUtils.equals(title, lastTitle)) {
                lastTitle = title;
                listener.onSweeperUpdated();
            }
            String online = String.valueOf(sweeper.getOnline());
            if (!online.equals(lastOnline)) {
                lastOnline = online;
                listener.onDeviceOnline();
            }
            // Packs state, sub-state, mop status and water into one key, so a change in any of
            // them fires onSweeperStatusChanged once.
            String status = sweeper.getState() + "/" + sweeper.getSubState() + "/" + sweeper.getMopStatus() + "/"
                    + sweeper.getWater();
            if (!status.equals(lastStatus)) {
                // The trailing slash makes the test exact for state 1. Example: "1/0/1/2" followed
                // by "2/0/1/2" fires onSweeperStatusChanged, then onSweeperStopped. A state of 10
                // would not match, since "10/" does not start with "1/".
                boolean wasSweeping = lastStatus != null && lastStatus.startsWith("1/");
                lastStatus = status;
                listener.onSweeperStatusChanged();
                if (wasSweeping && !status.startsWith("1/")) {
                    listener.onSweeperStopped();
                }
            }
            String mode = String.valueOf(sweeper.getSweepMode());
            if (!mode.equals(lastMode)) {
                lastMode = mode;
                listener.onSweepModeChanged();
            }
            String battery = String.valueOf(sweeper.getBatteryUse());
            if (!battery.equals(lastBattery)) {
                lastBattery = battery;
                listener.onBatteryChanged();
            }
            String error = String.valueOf(sweeper.getError());
            if (!error.equals(lastError)) {
                lastError = error;
                listener.onErrorCode();
            }
            // X and Y are combined, so a move along either axis fires a single onPositionChanged.
            String position = sweeper.getPosX() + "," + sweeper.getPosY();
            if (!position.equals(lastPosition)) {
                lastPosition = position;
                listener.onPositionChanged();
            }
            String area = sweeper.getArea() + "/" + sweeper.getTime();
            if (!area.equals(lastArea)) {
                lastArea = area;
                listener.onAreaChanged();
            }
        }
        MapInfo mapInfo = state.getMapInfo();
        // Compared by reference. A new MapInfo object fires onMapInfo even when its content is
        // equal, while changes made inside the same cached object do not fire it.
        if (mapInfo != null && mapInfo != lastMapInfo) {
            lastMapInfo = mapInfo;
            listener.onMapInfo(mapInfo);
        }
        SweepAreaList areaList = state.getSweepAreaList();
        // Compared by reference, like the map, and a null list never clears the cached one.
        if (areaList != null && areaList != lastAreaList) {
            lastAreaList = areaList;
            listener.onAreaListChanged(areaList);
        }
    }

    /**
     * The push path reports: onCmdResult(cmd, data, taskid) for a reply, onDeviceReport(cmd, data) for
     * a report the device sent on its own, onReset when the cached path changed.
     */
    class StateListener extends com.qihoo.smarthome.sweeper.state.SweeperListener {

        @Override
        public void onChanged() {
            // Re-runs the comparison on each state change, so callbacks fire only for the fields
            // that actually changed.
            dispatchChanges();
        }

        @Override
        public void onReset() {
            listener.onSweeperReset();
            // The path is read from state at this moment and may be null. It is passed on right
            // after onSweeperReset.
            listener.onPathLoaded(state.getPathInfo());
        }

        @Override
        public void onCmdResult(String cmd, String result, String taskId) {
            listener.onCmdResponse(cmd, result, taskId);
        }

        @Override
        public void onDeviceReport(String cmd, String data) {
            listener.onPropertyChanged(cmd, data);
        }

        @Override
        public void onCmdTimeout(String cmd, String sn) {
            // The sn argument is ignored. The task id is the last one stored for this command, or
            // null if the command was never sent from this presenter.
            listener.onCmdTimeout(cmd, cmdTasks.get(cmd));
        }
    }
}
