/*
 * Implements the push agent's listener callbacks as one shared instance. It drops messages the
 * duplicate filter reports as recent and decodes the rest before handing sweeper messages to
 * PushReceiverService. Each payload is parsed as a PushHead. Its data is AES-decrypted with the
 * user's push key or plainly Base64-decoded, depending on the encrypt flag, and the decoded text
 * replaces the data before dispatch by devType. The connection is started again with the stored
 * session id when a local check broadcast arrives, when the agent asks for a restart, or when
 * restartPushIfLoggedIn is called.
 */
package com.qihoo.smarthome.sweeper.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.qihoo.common.LocalBroadcastHelper;
import com.qihoo.common.log.AesDecryptor;
import com.qihoo.common.log.Logger;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.smarthome.sweeper.entity.PushHead;
import com.qihoo.smarthome.sweeper.entity.UserInfo;
import com.qihoo.smarthome.sweeper.user.UserInfoRepository;

/**
 * 处理从长连接过来的消息的类
 */

public class PushDelegate implements PushClientAgent.PushListener {
    /**
     * Created lazily by getInstance; later calls ignore their context argument and reuse the first
     * one.
     */
    private static PushDelegate instance;

    private Context context;

    /**
     * Shared by every onMessageArrived call, so each id is judged against ids this instance has
     * already seen.
     */
    private ExpiringDedupe duplicateFilter = new ExpiringDedupe(120,350);
    private Gson gson = new Gson();

    private PushDelegate(Context context) {
        this.context = context;

        // Registered once, in the constructor, so every later check broadcast re-runs
        // restartPushIfLoggedIn for as long as the receiver stays registered.
        LocalBroadcastHelper.getInstance(this.context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restartPushIfLoggedIn();
            }
        }, new IntentFilter("com.qihoo.smarthome.global.checkPushService"));
    }

    public static PushDelegate getInstance(Context context) {
        if (instance == null) {
            instance = new PushDelegate(context);
        }
        return instance;
    }

    public void restartPushIfLoggedIn() {
        // The session id doubles as the push uid. An empty or null id means nobody is logged in,
        // so nothing starts.
        String cqid = UserInfoRepository.getInstance(context).getUserInfo().sessionId;
        if (!TextUtils.isEmpty(cqid)) {
            startPush("60009", cqid);
        }
    }

    public void startPush(String productName, String uid) {
        Logger.debug("push_debug start(productName=" + productName + ", uid=" + uid + ")");
        PushClientAgent.start(context, productName, uid);
    }

    public void stopPush() {
        Logger.debug("push_debug stop");
        PushClientAgent.stop(context);
    }

    @Override
    public void onConnected() {
        Logger.debugWithTag("PushDelegate", "push_debug onConnected");
        if (context != null) {
            LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent("com.qihoo.smarthome.global.push.connected.ACTION"));
        }
    }

    @Override
    public void onConnectFailed() {
        Logger.debugWithTag("PushDelegate", "push_debug onConnectFailed");
    }

    @Override
    public void onMessageArrived(String messageId, String content) {
        Logger.debugWithTag("PushDelegate", "push_debug onMessageArrived(messageid=" + messageId + ", content=" + content + ")");
        // Repeated ids are logged and dropped before any decoding, so a resent message is handled
        // only once.
        if (duplicateFilter.isRecent(messageId)) {
            Logger.errorWithTag("PushDelegate", "丢掉长联发的重复数据 messageid=" + messageId);
        } else {
            // Elapsed-realtime stamps time only handlePushMessage; for example, 1000 and 1012 log
            // a cost of 12 ms.
            long t1 = SystemClock.elapsedRealtime();
            handlePushMessage(messageId, content);
            long t2 = SystemClock.elapsedRealtime();

            Logger.errorWithTag("PushDelegate", "pushConsume cost time " + (t2 - t1) + " ms");
        }
    }

    @Override
    public void onNeedRestart() {
        Logger.debugWithTag("PushDelegate", "push_debug onNeedRestart");
        // Same session check, product name and uid as restartPushIfLoggedIn, so both paths start
        // the agent in the same way.
        String cqid = UserInfoRepository.getInstance(context).getUserInfo().sessionId;
        if (!TextUtils.isEmpty(cqid)) {
            startPush("60009", cqid);
        }
    }

    private void handlePushMessage(String messageId, String pushData) {
        // Empty content is logged and ignored before the user record is read.
        if (!TextUtils.isEmpty(pushData)) {
            UserInfo userInfo = UserInfoRepository.getInstance (context).getUserInfo();
            String pushKey = userInfo.pushKey;

            Logger.debug("push_debug qid:" + userInfo.qid);

            // Without a push key the message is dropped entirely, even when its encrypt flag is 0
            // and no key would be needed.
            if (!TextUtils.isEmpty(pushKey)) {
                try {
                    // Malformed JSON or invalid Base64 throws into the catch below, which only
                    // prints a stack trace.
                    PushHead pushHead = gson.fromJson(pushData, PushHead.class);

                    Logger.error("push_debug pushHeadd=" + pushHead);

                    // Gson yields null for JSON null input, and that case falls through silently.
                    if (pushHead != null) {
                        String data;
                        // Any nonzero encrypt value, not only 1, takes the AES path with the push
                        // key; 0 means the data is Base64 of UTF-8 text.
                        if (pushHead.getEncrypt() != 0) {
                            data = AesDecryptor.decryptBase64(pushKey, pushHead.getData());
                            // The data is overwritten in place, so the handler receives the
                            // decoded text instead of the wire form.
                            pushHead.setData(data);
                        } else {
                            data = new String(Base64.decode(pushHead.getData(), Base64.DEFAULT), "utf-8");
                            pushHead.setData(data);
                        }

                        Logger.debug("messageid="+messageId+", 解密后数据: " + PushHead.cutString(pushHead.getData(), 200));

                        // devType 3 is the sweeper; 0 is ignored
                        switch (pushHead.getDevType()) {
                            case 3:{
                                Logger.debug("扫地机消息: " + pushHead.getData());
                                PushReceiverService.getInstance().handlePushHead(pushHead);
                                return;
                            }
                            case 0:{
                                return;
                            }
                            // Any other device type is logged and dropped.
                            default:{
                                Logger.error("Unknow devType: " + pushHead.getDevType());
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // The exception is swallowed, so onMessageArrived never passes a failure to
                    // the agent, and the cost-time log still runs.
                    e.printStackTrace();
                }
            } else {
                Logger.error("push key is null");
            }
        } else {
            Logger.error("push content is empty!");
        }
    }
}
