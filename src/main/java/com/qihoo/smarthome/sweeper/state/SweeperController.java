/*
 * Keeps one controller per device serial number, holding the cached Sweeper row plus the map,
 * path, area, charging-pile and voice-packet state that callers set. Every listener loop runs on
 * the main thread: each notify method loops directly when already there and otherwise re-posts
 * itself through a main-looper Handler, and command timers fire on the main scheduler. Commands
 * get timeout timers keyed by command name, and a timeout reaches listeners only if its timer was
 * still pending. Static helpers read and write Sweeper and SweeperSupport rows through the shared
 * DAO session. A static processor broadcasts a change event after a rename or a delete.
 */
package com.qihoo.smarthome.sweeper.state;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.db.DatabaseManager;
import com.qihoo.smarthome.sweeper.db.autogen.DaoSession;
import com.qihoo.smarthome.sweeper.db.autogen.SweeperDao;
import com.qihoo.smarthome.sweeper.db.autogen.SweeperSupportDao;
import com.qihoo.smarthome.sweeper.event.SweeperChangedEvent;
import com.qihoo.smarthome.sweeper.event.SweeperEvent;
import com.qihoo.smarthome.sweeper.entity.ChargingPile;
import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.entity.SweepAreaList;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.SweeperSupport;
import com.qihoo.smarthome.sweeper.entity.VoicePacketResponse;
import com.qihoo.smarthome.sweeper.net.entity.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public class SweeperController {
    private Handler handler;
    private Sweeper sweeper;
    private MapInfo mapInfo;
    private PathInfo pathInfo;
    private SweepAreaList sweepAreaList;
    private ChargingPile chargingPile;
    private VoicePacketResponse voicePacketResponse;


    /** 扫地机信息变化事件流。 */
    private static PublishProcessor<SweeperEvent> changeEvents = PublishProcessor.create();

    /**
     * deleteSweeper removes a device's entry, so a later getInstance builds a new controller that
     * reloads from the database.
     */
    private static ConcurrentHashMap<String, SweeperController> instances = new ConcurrentHashMap<>();

    /**
     * A plain list; each loop over it runs on the main thread.
     */
    private List<SweeperListener> listeners = new ArrayList<>();
    /**
     * Command name to its timeout timer; scheduleCmdTimeout keeps at most one timer per name.
     */
    private ConcurrentMap<String, Disposable> pendingCmds = new ConcurrentHashMap<>();
    /**
     * Task id to command name, written by addTask and removeTask.
     */
    private ConcurrentMap<String, String> tasks = new ConcurrentHashMap<>();

    /**
     * 每个扫地机对应一个 SweeperController 实例。
     */
    private SweeperController(){}

    /**
     * Loads the sweeper row at creation, which gives null when the database has none for sn.
     */
    private SweeperController(String sn) {
        sweeper = querySweeper(sn);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so concurrent callers for the same sn share one controller; loadAll and the
     * OtaUpdateManager constructor both go through here.
     */
    public synchronized static SweeperController getInstance(String sn) {
        SweeperController instance = instances.get(sn);
        if (null == instance) {
            instance = new SweeperController(sn);
            instances.put(sn, instance);
        }
        return instance;
    }

    public void addListener(SweeperListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SweeperListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        // When called off the main thread, the same method is posted to the main looper, so the
        // loop below only ever runs there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            for (SweeperListener listener : listeners) {
                listener.onChanged();
            }
        } else {
            handler.post(this::notifyChanged);
        }
    }

    public void notifyReset() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            for (SweeperListener listener : listeners) {
                listener.onReset();
            }
        } else {
            handler.post(this::notifyReset);
        }
    }

    /**
     * True while an entry for cmd exists. The entry goes when removePendingCmd runs, either on
     * timeout or when called directly.
     */
    public boolean hasPendingCmd(String cmd) {
        return pendingCmds.get(cmd) != null;
    }

    public void scheduleCmdTimeout(final String cmd, final String sn, int delaySeconds) {
        // The new timer is created before the old one is disposed. Example: scheduling "X" for 10
        // s and again 5 s later disposes the first timer, so the timeout fires 15 s after the
        // first call.
        Disposable timer = Observable.timer(delaySeconds, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(aLong -> {
                onCmdTimeout(cmd, sn,aLong);
            });

        Disposable oldTimer = pendingCmds.get(cmd);
        if (oldTimer != null && !oldTimer.isDisposed()) {
            oldTimer.dispose();
        }
        pendingCmds.put(cmd, timer);
    }

    /**
     * Listeners hear of the timeout only when removePendingCmd reports it disposed a still-active
     * timer for cmd.
     */
    private void onCmdTimeout(String cmd, String sn,Long aLong) {
        Logger.error("cmd time out : " + cmd);
        // The timer is not yet disposed while it emits, so removePendingCmd disposes it and
        // returns true, and the listeners are told.
        if (removePendingCmd(cmd)) {
            for (SweeperListener listener : listeners) {
                listener.onCmdTimeout(cmd, sn);
            }
        }
    }

    public boolean removePendingCmd(String cmd) {
        Logger.error("removePendingCmd(cmd=" + cmd + ")");
        // Null is turned away here because ConcurrentHashMap.remove throws on a null key.
        if (cmd == null) {
            return false;
        }

        Disposable timer = pendingCmds.remove(cmd);
        // Returns true only when an active timer was removed. A missing entry, or a timer that was
        // already disposed, gives false.
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
            return true;
        }
        return false;
    }

    /**
     * A repeated task id overwrites the earlier value. Neither argument may be null, since
     * ConcurrentHashMap rejects null keys and values.
     */
    public void addTask(String taskId, String cmd) {
        Logger.error("addTask(taskid=" + taskId + ", value=" + cmd + ")");
        tasks.put(taskId, cmd);
    }

    public void removeTask(String taskId) {
        tasks.remove(taskId);
    }

    /**
     * Parameters arrive as (taskId, cmd, result), but listeners receive (cmd, result, taskId).
     */
    public void notifyCmdResult(final String taskId, final String cmd, final String result) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            for (SweeperListener listener : listeners) {
                listener.onCmdResult(cmd, result, taskId);
            }
        } else {
            // The posted call comes back through notifyCmdResult on the main thread, with the
            // argument order unchanged.
            handler.post(() -> postCmdResult(taskId, cmd, result));
        }
    }

    final void postCmdResult(String taskId, String cmd, String result) {
        notifyCmdResult(taskId, cmd, result);
    }

    /**
     * The second argument reaches listeners as the data parameter of onDeviceReport.
     */
    public void notifyDeviceReport(final String cmd, final String result) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            for (SweeperListener listener : listeners) {
                listener.onDeviceReport(cmd, result);
            }
        } else {
            // Re-posted so that the listener loop runs on the main thread.
            handler.post(() -> postDeviceReport(cmd, result));
        }
    }

    /**
     * Arguments pass through by position: the lambda sends (cmd, result), and notifyDeviceReport
     * receives them in that same order.
     */
    final void postDeviceReport(String cmd, String result) {
        notifyDeviceReport(cmd, result);
    }

    /**
     * Each stored row replaces the cached sweeper in its controller, and a missing controller is
     * created on the way.
     */
    public static List<Sweeper> loadAll() {
        List<Sweeper> sweepers = DatabaseManager.getInstance().getDaoSession()
            .queryBuilder(Sweeper.class)
            .build()
            .list();
        Logger.verbose("loadAll() -> sweepers=" + sweepers);
        for (Sweeper sweeper : sweepers) {
            getInstance(sweeper.getSn()).setSweeper(sweeper);
        }
        return sweepers;
    }


    public static Sweeper querySweeper(String sn) {
        List<Sweeper> sweepers = DatabaseManager.getInstance().getDaoSession()
            .queryBuilder(Sweeper.class)
            .where(SweeperDao.Properties.Sn.eq(sn))
            .list();
        Logger.verbose("querySweeper(" +  sn  + ") -> sweepers=" + sweepers);

        // With several rows for one sn, the first returned row wins.
        if (sweepers.size() > 0) {
            return sweepers.get(0);
        }
        else {
            return null;
        }
    }



    public static SweeperSupport querySweeperSupport(String sn) {
        List<SweeperSupport> supports = DatabaseManager.getInstance().getDaoSession()
            .queryBuilder(SweeperSupport.class)
            .where(SweeperSupportDao.Properties.Sn.eq(sn))
            .list();
        Logger.verbose("querySweeperSupport(" + sn + ") -> supports=" + supports);

        // Never returns null; when nothing is stored, it returns an unsaved default with only sn
        // set.
        if (supports.size() > 0) {
            return supports.get(0);
        } else {
            SweeperSupport support = new SweeperSupport();
            support.setSn(sn);
            return support;
        }
    }

    /**
     * 同步设备到本地数据库。
     *
     * @param device 设备信息
     */
    public static void syncDevice(DeviceInfo device) {
        if (device == null) {
            return;
        }

        DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
        Sweeper sweeper = querySweeper(device.getSn());
        // An unknown sn inserts a new row built from the device fields. The remaining fields start
        // at zero apart from the current time, the bind time and a few constants.
        if (sweeper == null) {
            sweeper = new Sweeper(device.getSn(), device.getTitle(),
                device.getRole(), device.getOnline(),
                device.getOwnerQid(), device.getOwnerImage(), device.getOwnerNickName(),
                device.getHardware(), device.getIcon(), device.getVersion(), device.getVersionCode(),
                0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0,0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, System.currentTimeMillis(),
                device.getBindTime(), 0, 0, 1, 0);
            daoSession.insert(sweeper);
        } else {
            // An existing row refreshes only title, role, online, model (taken from hardware),
            // icon and firmware version and code. The owner and bind fields keep their stored
            // values.
            sweeper.setTitle(device.getTitle());
            sweeper.setRole(device.getRole());
            sweeper.setOnline(device.getOnline());
            sweeper.setModel(device.getHardware());
            sweeper.setIcon(device.getIcon());
            sweeper.setFirmwareVersion(device.getVersion());
            sweeper.setFirmwareVersionCode(device.getVersionCode());
            daoSession.update(sweeper);
        }

        // Gson returns null for a null or empty string, and then no support row is written;
        // malformed JSON throws.
        SweeperSupport support = new Gson().fromJson(device.getSupport(), SweeperSupport.class);
        if (support != null) {
            // The sn is set here so the stored row belongs to this device.
            support.setSn(device.getSn());
            Logger.error("support=" + support);
            daoSession.insertOrReplace(support);
        }
    }


    public static void updateSweeper(Sweeper sweeper) {
        Logger.verbose("update(sweeper=" + sweeper + ")");
        DatabaseManager.getInstance().getDaoSession().update(sweeper);
    }

    public static void deleteSweeper(Sweeper sweeper) {
        DatabaseManager.getInstance().getDaoSession().delete(sweeper);
        // Drops the cached controller, so later lookups no longer see the deleted row.
        instances.remove(sweeper.getSn());
        changeEvents.onNext(new SweeperChangedEvent());
    }

    public static PublishProcessor<SweeperEvent> getChangeEvents() {
        return changeEvents;
    }

    public Sweeper getSweeper() {
        return sweeper;
    }

    public void setSweeper(Sweeper sweeper) {
        this.sweeper = sweeper;
    }

    public MapInfo getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(MapInfo mapInfo) {
        this.mapInfo = mapInfo;
    }

    public PathInfo getPathInfo() {
        return pathInfo;
    }

    public void setPathInfo(PathInfo pathInfo) {
        this.pathInfo = pathInfo;
    }

    public SweepAreaList getSweepAreaList() {
        return sweepAreaList;
    }

    public void setSweepAreaList(SweepAreaList sweepAreaList) {
        this.sweepAreaList = sweepAreaList;
    }

    public ChargingPile getChargingPile() {
        return chargingPile;
    }

    public void setChargingPile(ChargingPile chargingPile) {
        this.chargingPile = chargingPile;
    }

    public VoicePacketResponse getVoicePacketResponse() {
        return voicePacketResponse;
    }

    public void setVoicePacketResponse(VoicePacketResponse voicePacketResponse) {
        this.voicePacketResponse = voicePacketResponse;
    }

    /** 重命名扫地机。 */
    public void renameSweeper(String newTitle) {
        // Does nothing until a sweeper is loaded. Otherwise it persists the new title, tells this
        // controller's listeners, and then emits the global change event.
        if (sweeper != null) {
            sweeper.setTitle(newTitle);
            updateSweeper(sweeper);
            notifyChanged();
            changeEvents.onNext(new SweeperChangedEvent());
        }
    }

    /** 删除扫地机。 */
    public void removeCurrentSweeper() {
        if (sweeper != null) {
            deleteSweeper(sweeper);
        }
    }

    /** 扫地机离线。 */
    public void setOffline() {
        if (sweeper != null) {
            // Changes only the in-memory row; nothing here writes it to the database.
            sweeper.setOnline(0);
            notifyChanged();
        }
    }

}
