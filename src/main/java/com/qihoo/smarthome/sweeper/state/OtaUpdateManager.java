/*
 * Tracks firmware-update progress for one device per serial number and pushes change notices to
 * listeners on the main thread. Reports enter through setUpdateInfo, which takes a stepped path
 * for the listed legacy models or a direct path otherwise, then publishes the listener list
 * through a serialized subject. On the stepped path a timer raises progress by itself once the
 * device reports 40. A report of 100 on either path ends the update and cancels the timers.
 */
package com.qihoo.smarthome.sweeper.state;

import android.text.TextUtils;

import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.UpdateInfo;
import com.qihoo.smarthome.sweeper.net.entity.OTAInfo;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class OtaUpdateManager {
    private UpdateInfo updateInfo;
    private List<SweeperListener> listeners = Collections.synchronizedList(new ArrayList<>());
    private PublishSubject<List<SweeperListener>> progressSubject;
    /**
     * Serialized wrapper of progressSubject; publish only goes through it, so onNext calls from
     * different threads are not interleaved.
     */
    private Subject<List<SweeperListener>> progressPipe;
    /**
     * One manager per serial number, created lazily by getInstance.
     */
    private static ConcurrentHashMap<String, OtaUpdateManager> instances = new ConcurrentHashMap<>();
    private String sn;
    private OTAInfo.Result otaResult;
    private String model;

    private Disposable countdownTimer;
    /**
     * Live while the stepped path advances progress by itself; cancelTimers disposes and nulls it
     * so a later report of 40 can start a new one.
     */
    Disposable autoProgressTimer;
    /**
     * Set by any report below 100 and cleared by a report of 100.
     */
    private boolean updating;

    /**
     * The model is read once here from the controller's cached sweeper. With no sweeper it stays
     * null, isLegacyModel returns false, and every report takes the default path.
     */
    private OtaUpdateManager(String sn) {
        // A fresh UpdateInfo gives setUpdateInfoS5 a current progress to compare against on the
        // first report.
        updateInfo = new UpdateInfo();
        progressSubject = PublishSubject.create();
        progressPipe = progressSubject.toSerialized();
        this.sn = sn;
        Sweeper sweeper = SweeperController.getInstance(sn).getSweeper();
        if (sweeper != null) {
            model = sweeper.getModel();
        }
        // Each published list is handed to notifyListeners on the main thread, whichever thread
        // called publish.
        progressPipe.observeOn(AndroidSchedulers.mainThread())
                .subscribe(OtaUpdateManager::notifyListeners);
    }

    /**
     * Synchronized so two threads cannot both miss in the map and create two managers for the same
     * sn.
     */
    public synchronized static OtaUpdateManager getInstance(String sn) {
        OtaUpdateManager instance = instances.get(sn);
        if (null == instance) {
            instance = new OtaUpdateManager(sn);
            instances.put(sn, instance);
        }
        return instance;
    }

    private static void notifyListeners(List<SweeperListener> list) {
        for (SweeperListener listener : list) {
            listener.onChanged();
        }
    }

    public void addListener(SweeperListener listener) {
        listeners.add(listener);
    }

    public void publish() {
        // Sends the live listener list, not a snapshot, so the listeners called are those present
        // when the main thread runs notifyListeners.
        progressPipe.onNext(listeners);
    }

    public OTAInfo.Result getResult() {
        return otaResult;
    }

    /**
     * Exact, case-sensitive matches. These models use the stepped progress of setUpdateInfoS5.
     */
    public static boolean isLegacyModel(String model) {
        return TextUtils.equals(model, "S5")
                || TextUtils.equals(model, "S7")
                || TextUtils.equals(model, "S8")
                || TextUtils.equals(model, "X90")
                || TextUtils.equals(model, "T90")
                || TextUtils.equals(model, "S9")
                || TextUtils.equals(model, "S6Pro");
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        Logger.error("setUpdateInfo(updateInfo=" + updateInfo + ")");
        if (isLegacyModel(model)) {
            setUpdateInfoS5(updateInfo);
        } else {
            setUpdateInfoDefault(updateInfo);
        }
        // Publishes on every call, including timer ticks and reports the stepped path ignores.
        this.publish();
    }

    public void setUpdateInfoDefault(UpdateInfo updateInfo) {
        Logger.error("setUpdateInfoDefault(updateInfo=" + updateInfo + ")");
        this.updateInfo = updateInfo;
        // Any value other than 100, even one out of range, is stored as-is and counts as updating.
        if (updateInfo.getProgress() == 100) {
            updating = false;
            cancelTimers();
        } else {
            updating = true;
        }
    }

    /**
     * Device reports below 100 are taken only up to 40, and only while current progress is under
     * 40 or at 100 (a finished update, so a new one starts). Beyond that the auto-progress timer
     * drives progress to 99, and only a device report of 100 replaces it.
     */
    public void setUpdateInfoS5(UpdateInfo updateInfo) {
        Logger.error("setUpdateInfoS5(updateInfo=" + updateInfo + ")");
        int progress = updateInfo.getProgress();
        if (progress == 100) {
            this.updateInfo = updateInfo;
            updating = false;
            cancelTimers();
        } else {
            updating = true;
            // On a timer tick, this.updateInfo is the same object that was passed in, so current
            // equals progress.
            int current = this.updateInfo.getProgress();
            // Example: current 30 and a report of 35 is stored; current 60 with the timer running
            // and a report of 35 is dropped; current 100 from a finished update and a report of 10
            // is stored and starts a new round.
            if (progress <= 40 && (current < 40 || current == 100)) {
                this.updateInfo = updateInfo;
                if (progress == 40) {
                    // 进度到 40 后由定时器自动推进到 99
                    startAutoProgress(40, 99, 33, 1);
                }
            }
        }
    }

    private void cancelTimers() {
        Logger.error("cancelTimer()");
        if (countdownTimer != null && !countdownTimer.isDisposed()) {
            countdownTimer.dispose();
            countdownTimer = null;
        }
        if (autoProgressTimer != null && !autoProgressTimer.isDisposed()) {
            autoProgressTimer.dispose();
            autoProgressTimer = null;
        }
    }

    /**
     * Synchronized so two reports of 40 cannot both pass the null check and start two timers.
     */
    private synchronized void startAutoProgress(final int start, final int end, int time, int step) {
        int number = (end - start) / step;
        // Example for (40, 99, 33, 1): number = 59 ticks and interval = 33000 / 59 = 559 ms by
        // integer division, so the run lasts about 33 s and ends at 99.
        int interval = time * 1000 / number;
        Logger.error("startAutoProgress(from=" + start + ", to=" + end +
                ", time=" + time + ", step=" + step + ") num=" + number +
                ", delay=" + interval);
        // A timer that is already running is kept, so repeated reports of 40 neither restart nor
        // stack timers.
        if (autoProgressTimer == null || autoProgressTimer.isDisposed()) {
            Logger.error("开启定时器自动走进度");
            autoProgressTimer = Flowable.intervalRange(1, number, interval, interval, TimeUnit.MILLISECONDS,
                    AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        Logger.error("startAutoProgress -> accetp(aLong=" + aLong + ")");
                        // Reads the field on each tick, so it sees whatever object the latest
                        // stored report left there.
                        int progress = updateInfo.getProgress();
                        Logger.error("startAutoProgress -> progress = " + progress);
                        if (progress < 100) {
                            // Changes the stored object in place and then sends it back through
                            // setUpdateInfo. On the stepped path a value above 40 is not
                            // re-stored, but the in-place change already holds and publish still
                            // fires. The guard skips a tick that was queued after a report of 100.
                            updateInfo.setProgress(progress + step);
                            setUpdateInfo(updateInfo);
                        }
                    });
        }
    }
}
