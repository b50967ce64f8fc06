/*
 * Turns device error codes and error events into stored messages and user notifications, using a
 * code-to-description table that can be replaced at runtime. handleCode and handleEvent both end
 * in saveError, which acts only when the description is non-empty. It then saves the message,
 * raises the unread and red-dot counts, and emits a change event. It also updates this sweeper's
 * entry in a per-user SharedPreferences list, and sends a notification intent if messages are
 * switched on. Release builds route a notification tap through an activity loaded by class name,
 * falling back to a broadcast; other builds open FragmentsActivity directly.
 */
package com.qihoo.smarthome.sweeper.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.common.log.Logger;
import com.qihoo.smarthome.sweeper.BuildFlags;
import com.qihoo.smarthome.sweeper.SweeperApplication;
import com.qihoo.smarthome.sweeper.common.SweeperStates;
import com.qihoo.smarthome.sweeper.entity.ErrorMsg;
import com.qihoo.smarthome.sweeper.entity.Sweeper;
import com.qihoo.smarthome.sweeper.entity.SweeperBrief;
import com.qihoo.smarthome.sweeper.entity.SweeperErrorEvent;
import com.qihoo.smarthome.sweeper.entity.SweeperMessage;
import com.qihoo.smarthome.sweeper.event.MessageChangedEvent;
import com.qihoo.smarthome.sweeper.state.SweeperController;
import com.qihoo.smarthome.sweeper.state.SweeperMessageStore;
import com.qihoo.smarthome.sweeper.ui.FragmentsActivity;
import com.qihoo.smarthome.sweeper.user.PrefsHelper;
import com.qihoo.smarthome.sweeper.user.UserInfoRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorHandler {

    static ErrorHandler instance;

    /**
     * Can be replaced, even with null, through setErrorDescs; every reader checks for null before
     * the lookup.
     */
    private static Map<Integer, String> errorDescs = new HashMap<>();

    public static void setErrorDescs(Map<Integer, String> errorDescs) {
        Logger.error("setErrorDesc(errorDesc=" + errorDescs + ")");
        ErrorHandler.errorDescs = errorDescs;
    }

    /**
     * An unknown code yields null from the map; an empty string comes back only when no table is
     * set.
     */
    public static String getErrorDesc(int code) {
        if (errorDescs != null) {
            return errorDescs.get(code);
        }
        return "";
    }


    public static ErrorHandler getInstance() {
        if (instance == null) {
            instance = new ErrorHandler();
        }
        return instance;
    }

    /**
     * Every code arriving this way is saved with isSweeping true, which decides the notification
     * target in notifyUser.
     */
    public boolean handleCode(String sn, int code, long createTime) {
        Logger.error(
                "handle(sn=" + sn + ", code=" + code + ", createTime=" + createTime + ")");

        return saveCode(sn, code, createTime);
    }

    public boolean handleEvent(String sn, SweeperErrorEvent errorEvent, long createTime) {
        Logger.error("handle(sn=" + sn + ", sweeperErrorEvent=" + errorEvent + ", createTime="
                + createTime + ")");
        ErrorMsg msg = errorEvent.getMsg();
        if (msg != null) {
            int code = msg.getCode();
            // isSweeping is true only for 6023, not 6138. The finish flag and finish count are
            // updated for both codes even when no description exists and nothing else is saved.
            boolean isSweeping = code == 6023;
            if (code == 6023 || code == 6138) {//code等于6023或6138表示扫地完成
                // 设置完成的标志
                PrefsHelper.setSweepFinished(SweeperApplication.getInstance(), sn, true);
                // 记录扫地次数
                PrefsHelper.incrementSweepFinishCount(SweeperApplication.getInstance(), sn);
            }
            if (errorDescs != null) {
                String desc = errorDescs.get(code);
                Logger.error("handle(sn=" + sn + ", desc=" + desc + ")");

                if (!TextUtils.isEmpty(desc)) {
                    return saveError(sn, desc, code, isSweeping, createTime);
                }
            }
        }
        return false;
    }

    private boolean saveCode(String sn, int code, long createTime) {
        Logger.error(
                "saveCode(sn=" + sn + ", code=" + code + ", createTime=" + createTime + ") mErrorDesc="
                        + errorDescs);
        // For an unknown code the description is null, so saveError returns false.
        if (errorDescs != null) {
            String desc = errorDescs.get(code);
            boolean isSweeping = true;
            return saveError(sn, desc, code, isSweeping, createTime);
        }
        return false;
    }

    private boolean saveError(String sn, String desc, int code, boolean isSweeping,
            long createTime) {
        Logger.error("saveError(sn=" + sn + ", desc=" + desc + ", code=" + code + ", isError="
                + isSweeping + ", createTime=" + createTime + ")");
        // Nothing is stored or notified without a description. The message is saved before the
        // change event is emitted, so listeners that react to it can read the new message from the
        // store.
        if (!TextUtils.isEmpty(desc)) {
            SweeperMessage sweeperMessage = new SweeperMessage();
            sweeperMessage.setSn(sn);
            sweeperMessage.setTime(createTime);
            sweeperMessage.setCode(code);
            sweeperMessage.setMsg(desc);
            SweeperMessageStore.save(sweeperMessage);

            PrefsHelper.addRedDotFlag(null, 2);
            PrefsHelper.addUnreadMsgCount(null, sn, 1);

            SweeperController.getChangeEvents().onNext(new MessageChangedEvent());// 消息列表中消息变化

            notifyHost(SweeperApplication.getInstance(), sn, createTime, desc);
            notifyUser(SweeperApplication.getInstance(), sn, desc, isSweeping, createTime);
            return true;
        }
        return false;
    }

    // 更新宿主APP消息中心的最新消息
    public static void notifyHost(Context context, String sn, long createTime, String msg) {
        // Does nothing if the user id is empty, the stored list is empty, or no brief's sn
        // matches. Only the first matching brief is updated, then the whole list is written back;
        // apply saves to disk asynchronously.
        String qid = UserInfoRepository.getInstance(context).getUserInfo().getQid();
        if (!TextUtils.isEmpty(qid)) {
            String userTag = "smart_home_user_" + qid;
            SharedPreferences sharedPreferences = context.getSharedPreferences(userTag, 0);
            String json = sharedPreferences.getString("sweeper_messagelist", "");
            Logger.error("notifyHost -> json=" + json);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                List<SweeperBrief> sweeperBriefs = gson
                        .fromJson(json, new TypeToken<ArrayList<SweeperBrief>>(){}.getType());
                Logger.error("notifyHost -> sweeperBriefs=" + sweeperBriefs);
                if (sweeperBriefs != null) {
                    SweeperBrief brief = null;
                    for (SweeperBrief sweeperBrief: sweeperBriefs) {
                        if(TextUtils.equals(sn, sweeperBrief.getSn())) {
                            brief = sweeperBrief;
                            break;
                        }
                    }
                    if (brief != null) {
                        brief.setMsg_time(createTime);
                        brief.setMsg(msg);
                        Logger.error("notifyHost -> brief=" + brief);

                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putString("sweeper_messagelist", gson.toJson(sweeperBriefs));
                        edit.apply();
                    }

                }
            }
        }
    }

    public void notifyUser(Context context, String sn, String msg, boolean isSweeping, long createTime) {
        Logger.error(
                "notify2(context=" + context + ", sn=" + sn + ", msg=" + msg + ", isError=" + isSweeping + ", createTime=" + createTime + ")");

        // 是否开启消息推送
        boolean isMsgSwitchOn = PrefsHelper.isMsgSwitchOn(context, "");
        // Nothing is shown to the user while the message switch is off.
        if (isMsgSwitchOn) {
            String type;
            // Sweeping messages open a main-screen type chosen by whether the model is supported;
            // all other messages open the message box.
            if (isSweeping) {
                Sweeper sweeper = SweeperController.getInstance(sn).getSweeper();
                String model = sweeper != null ? sweeper.getModel() : "";
                type = SweeperStates.isSupportedModel(model) ? "main_c60" : "main";
            } else {
                type = "message_box";
            }
            PendingIntent pendingIntent = getMainMapIntent(context, type, sn);
            Intent intent = new Intent("com.qihoo.smarthome.notification.agent.ACTION");
            intent.putExtra("msg", msg);
            intent.putExtra("pendingIntent", pendingIntent);
            intent.putExtra("createTime", createTime);
            com.qihoo360.replugin.loader.b.a_2.a(com.qihoo360.replugin.loader.b.a_2.a(context), intent);
        }
    }

    public PendingIntent getMainMapIntent(Context context, String type, String sn) {
        Logger.error("getMainMapIntent(context=" + context + ", type=" + type + ", sn=" + sn + ")");

        // BuildFlags.RELEASE alone decides which target the notification tap opens.
        if (BuildFlags.RELEASE) {
            return getIntentForHost(context, type, sn);
        }
        return getIntentForMe(context, type, sn);
    }

    /**
     * 获取需要在主应用执行的intent
     *
     * @param context 上下文
     * @param type 消息类型
     * @param sn sn号
     */
    public PendingIntent getIntentForHost(Context context, String type, String sn) {
        Logger.error("getIntentForHost(context=" + context + ", type=" + type + ", sn=" + sn + ")");
        try {
            ClassLoader cl = com.qihoo360.replugin.a_2.a();
            String className = "com.qihoo.smarthome.app.global.NotificationAgentActivity";
            // If the class can't be found, the exception is logged and the broadcast intent below
            // is built instead, carrying the same extras.
            Class klass = Class.forName(className, true, cl);

            Intent intent = new Intent(context, klass);
            intent.putExtra("notification_from", "sweeper");
            intent.putExtra("notification_hub_activity", FragmentsActivity.class.getName());

            intent.putExtra("type", type);
            intent.putExtra("sn", sn);
            // Using the uptime as the request code keeps these PendingIntents distinct across
            // calls, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
            // notification.
            return PendingIntent.getActivity(context, (int) SystemClock.elapsedRealtime(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (ClassNotFoundException e) {
            Logger.error("getIntentForHost e=" + e);
            e.printStackTrace();
        }

        Intent intent = new Intent("com.qihoo.smarthome.NotificationActionBroadcast");
        intent.putExtra("notification_from", "sweeper");
        intent.putExtra("notification_hub_activity", FragmentsActivity.class.getName());

        intent.putExtra("type", type);
        intent.putExtra("sn", sn);
        return PendingIntent.getBroadcast(context, (int) SystemClock.elapsedRealtime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 获取需要在此应用执行的intent
     *
     * @param context 上下文
     * @param type 消息类型
     * @param sn sn号
     */
    public PendingIntent getIntentForMe(Context context, String type, String sn) {
        Logger.error("getIntentForMe(context=" + context + ", type=" + type + ", sn=" + sn + ")");
        Intent intent = new Intent(context, FragmentsActivity.class);
        // SINGLE_TOP reuses a FragmentsActivity already on top of the stack and delivers this
        // intent through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("type", type);
        intent.putExtra("sn", sn);
        return PendingIntent.getActivity(context, (int) SystemClock.elapsedRealtime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

    }
}
