/*
 * Receives push messages and turns them into device state updates and local broadcasts. Each
 * Intent carries a PushHead under "payload", which is unwrapped in two JSON layers: first an
 * EventHead, then a SweeperProtocol. The event code and the infoType string then pick a handler.
 * Handlers update the per-sn SweeperController, OtaUpdateManager or ErrorHandler and then notify
 * listeners, or send a local broadcast. When the protocol carries only a pushDataUrl, the body is
 * downloaded on an RxJava io thread and fed back into the same dispatch. Other code can also call
 * handlePushHead through getInstance, which skips the IntentService worker thread.
 */
package com.qihoo.smarthome.sweeper.push;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.SweeperApplication;
import com.qihoo.smarthome.sweeper.entity.ChargingPile;
import com.qihoo.smarthome.sweeper.entity.CleanStatus;
import com.qihoo.smarthome.sweeper.entity.CompositeResult;
import com.qihoo.smarthome.sweeper.entity.ConsumableMaterial;
import com.qihoo.smarthome.sweeper.entity.ErrorState;
import com.qihoo.smarthome.sweeper.entity.EventHead;
import com.qihoo.smarthome.sweeper.entity.MapInfo;
import com.qihoo.smarthome.sweeper.entity.PathInfo;
import com.qihoo.smarthome.sweeper.entity.PushHead;
import com.qihoo.smarthome.sweeper.entity.SweepAreaList;
import com.qihoo.smarthome.sweeper.entity.SweepStrategy;
import com.qihoo.smarthome.sweeper.entity.SweepStrategyList;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.SweeperErrorEvent;
import com.qihoo.smarthome.sweeper.entity.SweeperNetworkInfo;
import com.qihoo.smarthome.sweeper.entity.SweeperProtocol;
import com.qihoo.smarthome.sweeper.entity.UpdateInfo;
import com.qihoo.smarthome.sweeper.entity.VoicePacketResponse;
import com.qihoo.smarthome.sweeper.net.download.DownloadApi;
import com.qihoo.smarthome.sweeper.net.download.DownloadClient;
import com.qihoo.smarthome.sweeper.state.OtaUpdateManager;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.TimeZone;

import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * 用来接收PUSH消息,并异步分发
 */
public class PushReceiverService extends IntentService {

    /**
     * Lazily created by getInstance and then reused; it is not the object Android creates when the
     * service is started with an Intent.
     */
    private static PushReceiverService instance;

    /**
     * One Gson instance is shared by both parseEntity overloads and by handleDownloadedPush.
     */
    private Gson gson = new Gson();

    /**
     * Built in the constructor, so every construction, whether by the system or by getInstance,
     * gets its own download service proxy.
     */
    private DownloadApi apiService;

    public PushReceiverService() {
        // Names the IntentService worker thread; onHandleIntent runs there, one queued intent at a
        // time.
        super("push_receiver_thread");
        apiService = DownloadClient.createService(DownloadApi.class);
    }

    /**
     * The object built here comes from the constructor, not from the system, and is separate from
     * any instance Android starts for an intent; the application is its base context.
     */
    public static PushReceiverService getInstance() {
        if (instance == null) {
            instance = new PushReceiverService();
            // An object made with new has no Context until this call. The handlers pass this to
            // LocalBroadcastHelper and PluginLocalBroadcastManager, so without a base context
            // those calls would have none to work with.
            instance.attachBaseContext(SweeperApplication.getInstance());
        }
        return instance;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The super call queues the intent for the worker thread. The redelivery setting is never
     * changed here, so IntentService's default non-sticky result is returned.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent or one without extras leaves bundle null, and nothing is dispatched.
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("payload");
            // Payloads that are missing or of another type are ignored without logging; only the
            // separator below is still written.
            if (serializable instanceof PushHead) {
                PushHead pushHead = (PushHead) serializable;
                handlePushHead(pushHead);
            }
        }
        Logger.warn("-------------------------------------------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The Disposable returned by subscribe is dropped, which is why the CheckResult lint warning
     * is suppressed. The download therefore cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    public void handlePushHead(PushHead pushHead) {
        // parseEntity returns null when the JSON is malformed or the input is empty, and a null
        // EventHead ends all handling of this push.
        EventHead eventHead = parseEntity(pushHead.getData(), EventHead.class);
        if (eventHead == null) {
            return;
        }
        int event = eventHead.getEvent();
        String sn = eventHead.getSn();
        String taskid = eventHead.getTaskid();
        //刚push过来的消息体的时间戳是秒，转成毫秒
        long createTime = 1000L * eventHead.getCreateTime();

        // Inline infoType plus data takes priority over pushDataUrl. If neither is present, the
        // message is logged and dropped.
        SweeperProtocol sweeperProtocol = parseEntity(eventHead.getData(), SweeperProtocol.class);
        if (sweeperProtocol == null) {
            Logger.error("sweeperProtocol is null");
        } else if (sweeperProtocol.getInfoType() != null && sweeperProtocol.getData() != null) {
            Logger.error("PUSH数据正常接收: infoType=" + sweeperProtocol.getInfoType());
            // online is passed only on this inline path; the download path always passes 0.
            handleProtocol(event, sn, taskid, sweeperProtocol.getInfoType(), sweeperProtocol.getData(), sweeperProtocol.getOnline(), createTime);
        } else if (sweeperProtocol.getPushDataUrl() != null) {
            String pushDataUrl = sweeperProtocol.getPushDataUrl();
            Logger.error("PUSH数据太大需要通过url下载: " + pushDataUrl);
            // Both schedulers are io, so handleDownloadedPush runs on an RxJava io thread rather
            // than the IntentService thread. handlePushHead returns before the download finishes.
            apiService.downloadFile(pushDataUrl).observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(responseBody -> handleDownloadedPush(event, sn, taskid, createTime, responseBody),
                            PushReceiverService::logDownloadError);
        } else {
            Logger.error("sweeperProtocol解析异常: " + sweeperProtocol);
        }
    }

    /**
     * push数据太大的时候会有pushDataUrl字段,需要从服务器下载数据
     */
    void handleDownloadedPush(int event, String sn, String taskid, long createTime, ResponseBody responseBody) throws IOException {
        // string() reads the whole body into memory, and a ResponseBody can be consumed only once.
        String pushData = responseBody.string();
        Logger.error("PUSH数据下载成功: " + pushData);
        // Unlike parseEntity, this call has no try/catch, so malformed JSON throws out of this
        // method instead of being logged and turned into null.
        SweeperProtocol sweeperProtocol = gson.fromJson(pushData, SweeperProtocol.class);
        // online is fixed at 0, so an event 1001 that arrives by download never marks the sweeper
        // online.
        handleProtocol(event, sn, taskid, sweeperProtocol.getInfoType(), sweeperProtocol.getData(), 0, createTime);
    }

    /**
     * Error callback for the download subscription; it only logs.
     */
    static void logDownloadError(Throwable throwable) {
        Logger.error("PUSH数据下载失败: throwable=" + throwable.toString());
    }

    /**
     * 根据事件type分发
     */
    private void handleProtocol(int event, String sn, String taskid, String infoType, JsonElement jsonData, int online, long createTime) {
        Logger.error("handleProtocol(" +
                "event=" + event +
                ", sn=" + sn +
                ", taskid=" + taskid +
                ", infoType=" + infoType +
                ", jsonData" +
                ", online=" + online +
                ", createTime=" + createTime +
                ")");
        // Event 10 is a reply to a command sent from the app, 4 is a report the device starts
        // itself, and 1001 is device online. Any other event is ignored after the entry log.
        switch (event) {
            case 10:
                Logger.error("控制指令事件");
                SweeperController controller = SweeperController.getInstance(sn);
                Logger.error("sn=" + sn + ", 这是我的消息 taskid=" + taskid + ", infoType=" + infoType + ", data=" + jsonData);
                // The task and pending-command bookkeeping and notifyCmdResult run before any
                // parsing, so they happen even when the data later fails to parse. A null jsonData
                // is reported as an empty string.
                controller.removeTask(taskid);
                controller.removePendingCmd(infoType);
                controller.notifyCmdResult(taskid, infoType, jsonData == null ? "" : jsonData.toString());
                // Composite reply "30000": its data holds a cmds list, and each entry is handled
                // as its own reply with the same taskid and createTime. Only "30000" itself was
                // removed from the pending commands above, not the inner infoTypes.
                if (TextUtils.equals(infoType, "30000")) {
                    Logger.error("sn=" + sn + ", 回复复合指令");
                    CompositeResult compositeResult = parseEntity(jsonData, CompositeResult.class);
                    Logger.error("sn=" + sn + ", compositeResult=" + compositeResult);
                    if (compositeResult != null) {
                        List<SweeperProtocol> sweeperProtocolList = compositeResult.getCmds();
                        if (sweeperProtocolList != null) {
                            for (SweeperProtocol item : sweeperProtocolList) {
                                Logger.error("sn=" + sn + ", sp=" + item);
                                handleCmdResponse(taskid, sn, item.getInfoType(), item.getData(), createTime);
                            }
                        }
                    }
                } else {
                    handleCmdResponse(taskid, sn, infoType, jsonData, createTime);
                }
                break;
            case 4:
                Logger.error("设备主动上报数据");
                // State is updated first, then listeners receive the raw JSON string, so a
                // listener that reads the controller sees the new values.
                handleEvent(sn, infoType, jsonData, createTime);
                SweeperController.getInstance(sn).notifyDeviceReport(infoType, jsonData == null ? "" : jsonData.toString());
                break;
            case 1001:
                Logger.error("设备上线: sn=" + sn);
                // Only an online value of 1 changes anything, and it only ever sets the flag to 1.
                // Nothing in this switch marks a device offline.
                if (online == 1) {
                    controller = SweeperController.getInstance(sn);
                    Sweeper sweeper = controller.getSweeper();
                    if (sweeper != null) {
                        sweeper.setOnline(1);
                        controller.notifyChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles six report types; any other infoType is silently ignored. 20001, 20002, 21008, 21021
     * and 21027 share handlers with handleCmdResponse, while 20003 (error event) exists only here.
     */
    private void handleEvent(String sn, String infoType, JsonElement jsonData, long createTime) {
        Logger.error("handleEvent(" +
                "sn=" + sn +
                ", infoType=" + infoType +
                ", jsonData=" + jsonData +
                ", createTime=" + createTime +
                ")");
        if (TextUtils.equals(infoType, "20001")) {
            handleCleanStatus(sn, parseEntity(jsonData, CleanStatus.class), createTime);
        } else if (TextUtils.equals(infoType, "20002")) {
            handleCleanMap(sn, parseEntity(jsonData, MapInfo.class));
        } else if (TextUtils.equals(infoType, "21008")) {
            handleChargingPile(sn, parseEntity(jsonData, ChargingPile.class));
        } else if (TextUtils.equals(infoType, "20003")) {
            Logger.error("错误事件上传 " + jsonData);
            handleErrorEvent(sn, parseEntity(jsonData, SweeperErrorEvent.class), createTime);
        } else if (TextUtils.equals(infoType, "21021")) {
            Logger.error("上传固件升级进度");
            handleUpdate(sn, parseEntity(jsonData, UpdateInfo.class));
        } else if (TextUtils.equals(infoType, "21027")) {
            Logger.error("上传语音包下载进度");
            handleVoicePacketResponse(sn, parseEntity(jsonData, VoicePacketResponse.class));
        }
    }

    /**
     * Several replies are only logged: 21005, 21017, 21012, 21022, 21003, 21006 and 21025 (the
     * last two call handlers that only log). Unknown infoTypes are logged together with their
     * data.
     */
    private void handleCmdResponse(String taskid, String sn, String infoType, JsonElement jsonData, long createTime) {
        Logger.error("handleCmdResponse(" +
                "sn=" + sn +
                ", infoType=" + infoType +
                ", taskid=" + taskid +
                ", jsonData=" + jsonData +
                ")");
        if (TextUtils.equals(infoType, "21005")) {
            Logger.error("回复开始清扫");
        } else if (TextUtils.equals(infoType, "21017")) {
            Logger.error("回复控制清扫");
        } else if (TextUtils.equals(infoType, "21012")) {
            Logger.error("回复回充");
        } else if (TextUtils.equals(infoType, "21022")) {
            Logger.error("回复清扫模式");
        } else if (TextUtils.equals(infoType, "20002")) {
            Logger.error("回复清扫地图");
            handleCleanMap(sn, parseEntity(jsonData, MapInfo.class));
        } else if (TextUtils.equals(infoType, "20001")) {
            handleCleanStatus(sn, parseEntity(jsonData, CleanStatus.class), createTime);
        } else if (TextUtils.equals(infoType, "21011")) {
            Logger.error("回复清扫路径");
            handleCleanPath(sn, parseEntity(jsonData, PathInfo.class));
        } else if (TextUtils.equals(infoType, "21008")) {
            Logger.warn("回复充电装位置");
            handleChargingPile(sn, parseEntity(jsonData, ChargingPile.class));
        } else if (TextUtils.equals(infoType, "21015")) {
            Logger.warn("回复耗材使用信息");
            broadcastConsumableMaterial(taskid, sn, "get", parseEntity(jsonData, ConsumableMaterial.class));
        } else if (TextUtils.equals(infoType, "21016")) {
            Logger.error("回复设置耗材使用信息");
            broadcastConsumableMaterial(taskid, sn, "set", parseEntity(jsonData, ConsumableMaterial.class));
        } else if (TextUtils.equals(infoType, "21002")) {
            Logger.error("回复获取清扫策略");
            // this is passed as the Context because handleCleanStrategy is static.
            handleCleanStrategy(this, taskid, sn, "get", parseEntity(jsonData, SweepStrategyList.class));
        } else if (TextUtils.equals(infoType, "21001")) {
            Logger.error("回复设置清扫策略");
            // A set reply has no list, so handleCleanStrategy skips the time-zone conversion and
            // broadcasts without a "data" extra.
            handleCleanStrategy(this, taskid, sn, "set", null);
        } else if (TextUtils.equals(infoType, "21019")) {
            Logger.error("回复获取扫地机网络信息");
            handleGetNetworkInfo(sn, parseEntity(jsonData, SweeperNetworkInfo.class));
        } else if (TextUtils.equals(infoType, "21010")) {
            Logger.error("回复获取错误状态");
            handleErrorState(sn, parseEntity(jsonData, ErrorState.class));
        } else if (TextUtils.equals(infoType, "21021")) {
            Logger.error("回复固件升级进度");
            handleUpdate(sn, parseEntity(jsonData, UpdateInfo.class));
        } else if (TextUtils.equals(infoType, "21003")) {
            Logger.error("回复设置区域清扫");
        } else if (TextUtils.equals(infoType, "21004")) {
            Logger.error("回复获取区域清扫");
            handleSweepAreaList(sn, parseEntity(jsonData, SweepAreaList.class));
        } else if (TextUtils.equals(infoType, "21006")) {
            Logger.error("回复心跳包");
            handleHeartBeat(sn);
        } else if (TextUtils.equals(infoType, "21025")) {
            Logger.error("回复修改地图");
            handleChangeMap(sn);
        } else if (TextUtils.equals(infoType, "21027")) {
            Logger.error("回复语音包指令");
            handleVoicePacketResponse(sn, parseEntity(jsonData, VoicePacketResponse.class));
        } else {
            Logger.error("未处理的回复指令: " + infoType + ", data=" + jsonData);
        }
    }

    /**
     * Does nothing when the sn has no Sweeper yet or the status did not parse. Otherwise it copies
     * every status field onto the shared Sweeper object.
     */
    private void handleCleanStatus(String sn, CleanStatus cleanStatus, long createTime) {
        Logger.debug("handleCleanStatus(" +
                "sn=" + sn +
                ", cleanStatus=" + cleanStatus +
                ", createTime=" + createTime +
                ")");
        SweeperController controller = SweeperController.getInstance(sn);
        Sweeper sweeper = controller.getSweeper();
        if (sweeper != null && cleanStatus != null) {
            // Any status report is taken as proof the device is reachable, so online is forced to
            // 1.
            sweeper.setOnline(1);
            sweeper.setState(cleanStatus.getStatus());
            sweeper.setSubState(cleanStatus.getSubState());
            sweeper.setLastSubState(cleanStatus.getLastSubState());
            sweeper.setSweepMode(cleanStatus.getSweepMode());
            sweeper.setBatteryUse(cleanStatus.getElec());
            sweeper.setArea(cleanStatus.getCleanArea());
            sweeper.setTime(cleanStatus.getCleanTime());
            sweeper.setAllArea(cleanStatus.getAllArea());
            sweeper.setAllTime(cleanStatus.getAllTime());
            sweeper.setVol(cleanStatus.getVol());
            sweeper.setLed(cleanStatus.getLed());
            sweeper.setAutoBoost(cleanStatus.getAutoBoost());
            sweeper.setWater(cleanStatus.getWater());
            sweeper.setSoft(cleanStatus.getSoft());
            sweeper.setReliable(cleanStatus.getReliable());
            sweeper.setMopStatus(cleanStatus.getMopStatus());
            sweeper.setTimerStatus(cleanStatus.getTimerStatus());
            // createTime is in milliseconds here, already converted in handlePushHead.
            sweeper.setCreateTime(createTime);
            sweeper.setShowSmartArea(cleanStatus.getShowSmartArea());
            sweeper.setPointCleanCount(cleanStatus.getPointCleanCount());
            sweeper.setPointCleanStyle(cleanStatus.getPointCleanStyle());
            sweeper.setShipPowerSwitch(cleanStatus.getShipPowerSwitch());
            sweeper.setFirmwareUpdating(cleanStatus.getFirmwareUpdating());
            int[] pos = cleanStatus.getPos();
            // Fewer than two coordinates leaves the previous position unchanged.
            if (pos != null && pos.length > 1) {
                sweeper.setPosX(pos[0]);
                sweeper.setPosY(pos[1]);
            }
            int[] errors = cleanStatus.getErrorState();
            if (errors != null && errors.length > 0) {
                // Only the last entry of the error list counts; for [3, 12] the code is 12.
                // ErrorHandler runs only when the code differs from the stored one, so the same
                // code in consecutive reports fires once. An absent or empty list resets the error
                // to 0 without calling ErrorHandler.
                int errorCode = errors[errors.length - 1];
                if (sweeper.getError() != errorCode) {
                    sweeper.setError(errorCode);
                    ErrorHandler.getInstance().handleCode(sn, errorCode, createTime);
                }
            } else {
                sweeper.setError(0);
            }
            // Listeners are notified first, then the same object is handed to the static
            // updateSweeper.
            controller.notifyChanged();
            SweeperController.updateSweeper(sweeper);
        }
    }

    private void handleCleanMap(String sn, MapInfo mapInfo) {
        Logger.verbose("handleCleanMap(" +
                "sn=" + sn +
                ", mapInfo=" + mapInfo +
                ")");
        SweeperController controller = SweeperController.getInstance(sn);
        // A null MapInfo from a failed parse is stored as it is, replacing the current map.
        controller.setMapInfo(mapInfo);
        controller.notifyChanged();
    }

    private void handleCleanPath(String sn, PathInfo newPathInfo) {
        Logger.error("handleCleanPath(" +
                "sn=" + sn +
                ", newPathInfo=" + newPathInfo +
                ")");
        if (newPathInfo != null) {
            SweeperController controller = SweeperController.getInstance(sn);
            PathInfo pathInfo = controller.getPathInfo();
            // A chunk with the current pathID is appended, and listeners are reset only when
            // append reports a change. A different pathID, or no current path, starts a new path
            // and always resets.
            if (pathInfo != null && pathInfo.getPathID() == newPathInfo.getPathID()) {
                Logger.error("handleCleanPath -> 这是条老的轨迹: " + newPathInfo);
                if (pathInfo.append(newPathInfo)) {
                    controller.notifyReset();
                }
            } else {
                if (newPathInfo.getStartPos() == 0) {
                    Logger.error("handleCleanPath -> 这是条新的轨迹,起点从0开始: " + newPathInfo);
                    controller.setPathInfo(newPathInfo);
                } else {
                    Logger.error("handleCleanPath -> 这是条新的轨迹,但是起点不是从0开始的,故先清空老的轨迹,后面在继续请求: " + newPathInfo);
                    // A chunk that does not start at 0 cannot begin a path, so it is discarded and
                    // the stored path is emptied.
                    controller.setPathInfo(new PathInfo());
                }
                controller.notifyReset();
            }
        }
    }

    private void handleChargingPile(String sn, ChargingPile chargingPile) {
        Logger.debug("handleChargingPile(" +
                "sn=" + sn +
                ", chargingPile=" + chargingPile +
                ")");
        SweeperController controller = SweeperController.getInstance(sn);
        // Stores whatever was parsed, including null.
        controller.setChargingPile(chargingPile);
        controller.notifyChanged();
    }

    /**
     * type tells receivers of the single CONSUMABLE_MATERIAL action whether this is a get (21015)
     * or a set (21016) reply.
     */
    private void broadcastConsumableMaterial(String taskid, String sn, String type, ConsumableMaterial consumableMaterial) {
        Logger.debug("handleChargingPile(" +
                "sn=" + sn +
                ", consumableMaterial=" + consumableMaterial +
                ")");
        Intent intent = new Intent("com.qihoo.smarthome.sweeper.CONSUMABLE_MATERIAL");
        intent.putExtra("taskid", taskid);
        intent.putExtra("sn", sn);
        intent.putExtra("type", type);
        intent.putExtra("data", consumableMaterial);
        // Sent through LocalBroadcastHelper, whereas the error-event and network-info broadcasts
        // go through PluginLocalBroadcastManager.
        LocalBroadcastHelper.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Strategy start and end times are seconds of the day in the device's zone; they are shifted
     * into the phone's zone. Example: a phone at UTC+8 gives 28800 and a device zone of 0 gives 0,
     * so offset is 28800. A start of 72000 becomes 100800 and wraps to 14400.
     */
    public static void handleCleanStrategy(Context context, String taskid, String sn, String type, SweepStrategyList sweepStrategyList) {
        Logger.error("handleCleanStrategy(" +
                "sn=" + sn +
                ", taskid=" + taskid +
                ", sweepStrategyList=" + sweepStrategyList +
                ")");
        if (sweepStrategyList != null) {
            // The phone offset is in seconds and includes any daylight saving; the device zone is
            // whole hours times 3600.
            int myTimeZone = (int) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000L);
            int devTimeZone = sweepStrategyList.getTimeZone() * 3600;
            int offset = myTimeZone - devTimeZone;
            Logger.error("myTimeZone=" + myTimeZone + ", devTimeZone=" + devTimeZone + ", timeDiff=" + offset);
            if (offset != 0) {
                List<SweepStrategy> value = sweepStrategyList.getValue();
                if (value != null) {
                    for (SweepStrategy item : value) {
                        // Because && binds tighter than ||, inactive items are always shifted.
                        // Active items are shifted only when they have a non-empty period list,
                        // and active one-off items keep their times.
                        if (!item.isActive() || item.getPeriod() != null && item.getPeriod().size() > 0) {
                            long newStartTime = item.getStartTime() + offset;
                            long newEndTime = item.getEndTime() + offset;
                            // wrapModulo corrects once, so -3600 becomes 82800 and 90000 becomes
                            // 3600.
                            item.setStartTime(wrapModulo(newStartTime, 86400));
                            item.setEndTime(wrapModulo(newEndTime, 86400));
                        }
                    }
                }
                // Integer division keeps whole hours only; a 19800-second offset (UTC+5:30) is
                // stored as 5. The zone is left untouched when the offset is 0.
                sweepStrategyList.setTimeZone(myTimeZone / 3600);
            }
        }
        Intent intent = new Intent("com.qihoo.smarthome.sweeper.SWEEP_STRATEGY_LIST");
        intent.putExtra("taskid", taskid);
        intent.putExtra("sn", sn);
        intent.putExtra("type", type);
        // The "data" extra is added only for a non-null list, so set replies reach receivers
        // without one.
        if (sweepStrategyList != null) {
            intent.putExtra("data", sweepStrategyList);
        }
        LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    private void handleErrorEvent(String sn, SweeperErrorEvent sweeperErrorEvent, long createTime) {
        Logger.error("handleErrorEvent(" +
                "sn=" + sn +
                ", sweeperErrorEvent=" + sweeperErrorEvent +
                ", createTime=" + createTime +
                ")");
        // ErrorHandler sees the event before the SWEEPER_ERROR broadcast is sent.
        ErrorHandler.getInstance().handleEvent(sn, sweeperErrorEvent, createTime);
        Intent intent = new Intent();
        intent.setAction("com.qihoo.smarthome.sweeper.SWEEPER_ERROR");
        intent.putExtra("sn", sn);
        intent.putExtra("data", sweeperErrorEvent);
        PluginLocalBroadcastManager.sendBroadcast(PluginLocalBroadcastManager.getInstance(this), intent);
    }

    /**
     * Parses the reply only to log it; no state is changed.
     */
    private void handleErrorState(String sn, ErrorState errorState) {
        Logger.error("handleErrorMsg2(" +
                "sn=" + sn +
                ", errorMsg2=" + errorState +
                ")");
    }

    private void handleGetNetworkInfo(String sn, SweeperNetworkInfo sweeperNetworkInfo) {
        Logger.error("handleGetNetworkInfo(" +
                "sn=" + sn +
                ", sweeperNetworkInfo=" + sweeperNetworkInfo +
                ")");
        // Network-info replies are broadcast under the FIND_SWEEPER action.
        Intent intent = new Intent("com.qihoo.smarthome.sweeper.FIND_SWEEPER");
        intent.putExtra("sn", sn);
        intent.putExtra("data", sweeperNetworkInfo);
        PluginLocalBroadcastManager.sendBroadcast(PluginLocalBroadcastManager.getInstance(this), intent);
    }

    /**
     * 保存固件升级进度
     */
    private void handleUpdate(String sn, UpdateInfo updateInfo) {
        Logger.error("handleUpdate(" +
                "sn=" + sn +
                ", updateInfo=" + updateInfo +
                ")");
        // Progress is stored per sn in OtaUpdateManager; a failed parse stores null.
        OtaUpdateManager.getInstance(sn).setUpdateInfo(updateInfo);
    }

    private void handleSweepAreaList(String sn, SweepAreaList sweepAreaList) {
        Logger.error("handleSweepAreaList(" +
                "sn=" + sn +
                ", sweepAreaList=" + sweepAreaList +
                ")");
        SweeperController controller = SweeperController.getInstance(sn);
        // Replaces the whole area list and then notifies listeners.
        controller.setSweepAreaList(sweepAreaList);
        controller.notifyChanged();
    }

    /**
     * A heartbeat reply is only logged.
     */
    private void handleHeartBeat(String sn) {
        Logger.error("handleHeartBeat(" +
                "sn=" + sn +
                ")");
    }

    /**
     * A map-change reply is only logged.
     */
    private void handleChangeMap(String sn) {
        Logger.error("handleChangeMap(" +
                "sn=" + sn +
                ")");
    }

    private void handleVoicePacketResponse(String sn, VoicePacketResponse voicePacketResponse) {
        Logger.error("sn=" + sn + ", voicePacketResponse=" + voicePacketResponse);
        SweeperController controller = SweeperController.getInstance(sn);
        // The stored response may be null after a failed parse.
        controller.setVoicePacketResponse(voicePacketResponse);
        controller.notifyChanged();
    }

    /**
     * String overload. It catches only JsonSyntaxException and logs the class name with the raw
     * JSON. Other exceptions propagate, and null input yields null.
     */
    private <T> T parseEntity(String json, Class<T> clazz) {
        T entity = null;
        try {
            entity = gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Logger.error("class=" + clazz.getName() + ", json=" + json);
            Logger.error("getEntity exception: " + e);
        }
        return entity;
    }

    /**
     * Calls that pass a JsonElement with a Class resolve here, since Class implements Type. T is
     * inferred from the call site without a type check, and any exception is logged and turned
     * into null.
     */
    private <T> T parseEntity(JsonElement jsonElement, Type typeOfT) {
        T entity = null;
        try {
            entity = gson.fromJson(jsonElement, typeOfT);
        } catch (Exception e) {
            Logger.error("getEntity exception: " + e);
        }
        return entity;
    }

    /**
     * Makes at most one correction, so the result is in [0, modulo) only when value is in
     * [-modulo, 2*modulo). For example, (-3600, 86400) gives 82800.
     */
    static long wrapModulo(long value, long modulo) {
        long rem = value;
        if (rem < 0) {
            rem += modulo;
        }
        if (rem >= modulo) {
            rem -= modulo;
        }
        return rem;
    }
}
