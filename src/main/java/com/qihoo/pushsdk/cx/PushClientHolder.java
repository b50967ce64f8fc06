/*
 * Holds one push connection client for the process and acts on command intents from PushService
 * and PushRemoteReciver. A start command records the product name. It then builds a new PushClient
 * when there is none, when the uid differs, or when the current client is not working, and makes
 * sure PushService runs. A stop command tears the client down and stops the service. Messages and
 * connection events come back through the shared observer and go to PushLocalService. The static
 * sStoped flag is read by PushService.onDestroy to decide whether to restart.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.pushsdk.config.ConfigDispatcher;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.local.PushTermAgent;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageData;
import com.qihoo.pushsdk.stack.PushMessageObserver;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PushClientHolder {
    public static String TAG = "PushClientHolder";

    public static String ACTION_START_PUSH = "action_start_push";
    public static String ACTION_STOP_PUSH = "action_stop_push";
    public static String ACTION_CHECK_CONN = "action_check_conn";
    public static String ACTION_CMD = "action_cmd";

    private static PushClient mPushClient;
    /**
     * Starts true, so before any start command and after a stop command a destroyed PushService
     * does not restart itself.
     */
    private static boolean sStoped = true;
    /**
     * Captured once at class load, before ChangeDispatcherHost replaces the process-wide default,
     * so the replacement can still defer to this verifier.
     */
    private static final HostnameVerifier sDefaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static boolean isStoped() {
        return sStoped;
    }

    public static void handleCommand(Context context, Intent intent) {
        LogUtils.d(TAG, "handleCommand");
        // A null intent, which a sticky service restart can deliver, falls to the final else and
        // is treated as a connection check.
        if(intent != null) {
            String action = intent.getAction();
            LogUtils.d(TAG, "handleCommand，action：" + action);
            if(ACTION_START_PUSH.equals(action)) {
                // Cleared first so that PushService.onDestroy, which reads it, restarts the
                // service from now on.
                sStoped = false;
                String productName = intent.getStringExtra("productName");
                StackConfig.getInstance().setProductName(productName);
                String uid = intent.getStringExtra("uid");
                LogUtils.d(TAG, "handleCommand，uid：" + uid + " productName:" + productName);
                //启动长链接
                if (mPushClient == null) {
                    mPushClient= new PushClient(uid, pushMessageObserver);
                    mPushClient.start();
                }else if (!TextUtils.equals(uid, mPushClient.getUid())) {
                    LogUtils.d(TAG, "handleCommand，uid：" + uid + " old uid:" + mPushClient.getUid() + " isWorking:" + mPushClient.isWorking());
                    mPushClient.stop();
                    mPushClient = new PushClient(uid, pushMessageObserver);
                    mPushClient.start();
                }else if (!mPushClient.isWorking()){
                	mPushClient.stop();
                	mPushClient = new PushClient(uid, pushMessageObserver);
                    mPushClient.start();
                }
                // Runs on every start command, even when the client was kept, so the hosting
                // service is started or kept running.
                PushService.startService(context, null,null);
            } else if(ACTION_STOP_PUSH.equals(action)) {
                // Set before the service stops so its onDestroy sees the stop and does not start
                // it again.
                sStoped = true;
                if(mPushClient != null) {
                    mPushClient.stop();
                    mPushClient = null;
                }
                PushService.stopService();
            } else if(ACTION_CHECK_CONN.equals(action)) {
                checkConn();
            } else if(ACTION_CMD.equals(action)) {
                // cmd is a serializable enum value. Only ToggleFileLog and ChangeDispatcherHost
                // use args, and each reads args[0].
                PushTermAgent.CrossProcessCmd cmd = (PushTermAgent.CrossProcessCmd) intent.getSerializableExtra("cmd");
                String[] args = intent.getStringArrayExtra("args");
                switch(cmd) {
                    case ToggleForegroundService:
                        boolean enable = intent.getBooleanExtra("enable", false);
                        boolean mayStopService = false;
                        // Only a change from on to off stops the service, so it can be recreated
                        // without keepalive; this is decided before the flag is overwritten below.
                        if(PushService.forgroundKeepalive && !enable) {
                            mayStopService = true;
                        }
                        // The values are copied into PushService statics, which its onCreate and
                        // notification builder read. A missing icon extra keeps the current icon,
                        // while a missing channel name, message or intent becomes null.
                        PushClientAgent.getPushConfig().foregroundKeepAlive = enable;
                        PushClientAgent.getPushConfig().notificationIconResId = intent.getIntExtra("notificationIconResId", PushClientAgent.getPushConfig().notificationIconResId);
                        PushClientAgent.getPushConfig().notificationChannelName = intent.getStringExtra("notificationChannelName");
                        PushClientAgent.getPushConfig().notificationMsg = intent.getStringExtra("notificationMsg");
                        PushClientAgent.getPushConfig().notificationPendingIntent = intent.getParcelableExtra("notificationPendingIntent");
                        PushService.forgroundKeepalive = PushClientAgent.getPushConfig().foregroundKeepAlive;
                        PushService.sNotificationIconResId = PushClientAgent.getPushConfig().notificationIconResId;
                        PushService.sNotificationChannelName = PushClientAgent.getPushConfig().notificationChannelName;
                        PushService.sNotificationMsg = PushClientAgent.getPushConfig().notificationMsg;
                        PushService.sNotificationPendingIntent = PushClientAgent.getPushConfig().notificationPendingIntent;
                        if(mayStopService) {
                            PushService.stopService();
                        }
                        break;
                    case ToggleFileLog:
                        // Boolean.valueOf yields true only for "true", ignoring case, so any other
                        // text turns file logging off.
                        boolean fileLog = Boolean.valueOf(args[0]);
                        PushClientAgent.getPushConfig().fileLog = fileLog;
                        LogUtils.setFileLog(fileLog);
                        break;
                    case ChangeDispatcherHost:
                        String host = args[0];
                        String serverUrl = "https://" + host + "/list/get";
                        ConfigDispatcher.setServerUrl(serverUrl);
                        // Replaces the default verifier for every HttpsURLConnection in the
                        // process, not only dispatcher requests. It logs each hostname and defers
                        // to the saved platform verifier, failing when none was captured.
                        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                            public boolean verify(String hostname, SSLSession ssl) {
                                LogUtils.d(TAG, "hostname:" + hostname);
                                // Only a certificate issued for this host passes, as the platform checks it.
                                return sDefaultHostnameVerifier != null && sDefaultHostnameVerifier.verify(hostname, ssl);
                            }
                        });
                        LogUtils.d(TAG, "ChangeDispatcherHost:" + host);
                        break;
                }
            }
        } else {
            checkConn();
        }
    }

    /**
     * Does not rebuild the client itself: when the client is missing or not working it asks
     * PushLocalService to report a needed restart.
     */
    public static void checkConn() {
        if (mPushClient != null  && mPushClient.isWorking()) {
            LogUtils.d(TAG, " check: push client is still working" );
        } else {
            LogUtils.d(TAG, " check: push client is not working" );
            PushLocalService.needRestartPush(AppContext.getContext());
        }

    }
    /**
     * Shared by every PushClient this holder creates, so replacing the client keeps the same
     * delivery path.
     */
    private static PushMessageObserver pushMessageObserver = new PushMessageObserver() {
    	public boolean onReceivePushMessage(Message message) {
    		LogUtils.d(TAG, "Send broadcast with message");
    		try {
    			try {
    				List<MessageData> dataList = message.getMessageDatas();
    				Iterator<MessageData> iterator = dataList.iterator();
    				while(iterator.hasNext()) {
    					MessageData messageData = iterator.next();
    					LogUtils.d(TAG,"PushMessageObserver.PUSH_MESSAGE_RECV");
    					// Each message data item becomes its own PushLocalService start, with the
    					// body decoded in the platform default charset.
    					PushLocalService.onMessageArrived(AppContext.getContext(), new String(messageData.getBodyBytes()), messageData.getMessageId());
    				}
                    // True once every item is forwarded; an Exception partway returns false after
                    // earlier items were already sent.
                    return true;
    			} catch(Exception e) {
    				LogUtils.e(TAG, e.toString(),e);
    				return false;
    			}
    		} catch(Throwable e) {
    			// Errors that are not Exceptions are swallowed, and the message is reported as
    			// handled.
    			return true;
    		}
    	}

        public void onConnectCanceled() {
            LogUtils.d(TAG, "onConnectCanceled");
            PushLocalService.onConnectCanceled(AppContext.getContext());
        }

        public void onBindSuccessed() {
            LogUtils.d(TAG, "onBindSuccessed");
            PushLocalService.onBindSuccessed(AppContext.getContext());
        }
    };
}
