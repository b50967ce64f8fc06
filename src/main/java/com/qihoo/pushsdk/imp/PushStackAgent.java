/*
 * Keeps one push long connection alive. It asks ConfigDispatcher for a server config, connects
 * through NetConnection after the dispatcher's pending delay, and reacts to connection and message
 * callbacks. A bind ack starts a ping cycle: each pong schedules the next ping, and a missed pong
 * forces a reconnect. Bind and unbind requests from PushTermManager become messages with a timeout
 * event whose expiry also forces a reconnect. Sends, connect attempts and delayed reloads all run
 * on one shared scheduled thread. Each failed config load raises a counter that sets the delay
 * before the next retry.
 */
package com.qihoo.pushsdk.imp;

import android.content.Context;

import com.qihoo.pushsdk.common.ExceptionEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEventManager;
import com.qihoo.pushsdk.config.ConfigDispatcher;
import com.qihoo.pushsdk.config.DispatchConfig;
import com.qihoo.pushsdk.config.PushConfig;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageBuilder;
import com.qihoo.pushsdk.net.NetConnection;
import com.qihoo.pushsdk.stack.PushMessageObserver;
import com.qihoo.pushsdk.stack.PushStack;
import com.qihoo.pushsdk.term.OnTermsStateChange;
import com.qihoo.pushsdk.term.PushTerm;
import com.qihoo.pushsdk.term.PushTermManager;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Serves as config-load listener, stack callback target and term-state listener at once, so
 * ConfigDispatcher, the connection's processor and PushTermManager all call back into this single
 * instance.
 */
public class PushStackAgent implements ConfigDispatcher.PushConfigLoadListener, PushStack<Message>, OnTermsStateChange {

    private static final String TAG = "PushStackAgent";

    private Context mContext;

    /**
     * Server config from the last successful load; set to null by a failed load and by
     * destoryStack.
     */
    private PushConfig mUsedPushConfig;

    private ConfigDispatcher mConfigDispatcher;

    private NetConnection mConnection;

    /**
     * Channel handed over by onConnected and cleared only by disconnect; sends and connected
     * checks read it at the moment they run.
     */
    private SocketChannel mSocketChannel;

    private StackConfig mStackConfig;

    private PushTermManager mTermManager;

    private ResponseTimeOutEventManager mResponseTimeOutEventManager;

    /**
     * Static single-thread scheduler, so delayed sends, connect attempts and reloads run one at a
     * time, never concurrently.
     */
    private static final ScheduledExecutorService mSchudelExecutorService = Executors.newScheduledThreadPool(1);

    /**
     * Consecutive failed config loads; reset to 0 on a successful load and read by
     * getNextLoadConfigPending to choose the retry delay.
     */
    private volatile int mGetDispachListFailedCount = 0;

    /**
     * Pending connect task; startConnect ignores new requests while it is not done.
     */
    private ScheduledFuture<?> mConnectRemoteFuture;

    /**
     * Pending reload task; reconncet ignores new requests while it is not done.
     */
    private ScheduledFuture<?> mReconnectingFuture;

    /**
     * Time of the last pong, bind ack or pushed message; isConnected treats the link as stale once
     * this is older than the heartbeat timeout plus 10 000 ms.
     */
    private long lastRecvTimestamp;

    private PushMessageObserver pushMessageObserver;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile PushStackAgent mInstance;

    /**
     * the private Consrtuction
     *
     * @param context the Context
     * @param config  the pushStack config
     */
    private PushStackAgent(Context context, StackConfig config) {

        LogUtils.d(TAG, "[PushStackAgent construct!!!]");
        initStack(context, config);
    }

    /**
     * get the PushStack
     *
     * @param context the context
     * @param config  the stack config
     * @return the stack instance
     */
    public static PushStackAgent getInstance(Context context, StackConfig config) {

        if (context == null) {

            throw new RuntimeException(" getInstance content can't be null ");
        }

        // Only the first call's context and config build the instance; later calls return it and
        // ignore their arguments.
        if (mInstance == null) {

            synchronized (PushStackAgent.class) {

                if (mInstance == null) {

                    mInstance = new PushStackAgent(context, config);
                }
            }
        }
        return mInstance;
    }

    /**
     * initialize the stack
     *
     * @param context the context
     * @param config  the stack config
     */
    private synchronized void initStack(Context context, StackConfig config) {

        LogUtils.d(TAG, "[initStack begin]");

        mContext = context;
        mStackConfig = config;

        mConnection = NetConnection.getInstance(new StackProccessor(this), new PushStackParserImp());

        mConfigDispatcher = ConfigDispatcher.getInstance(context);

        // The listener is registered only here; onConnected can re-fetch the manager after
        // destoryStack without registering it again.
        if (mTermManager == null) {

            mTermManager = PushTermManager.getInstance(context);
            mTermManager.setTermChangeListener(this);
        }

        // The NetConnection instance is also the ResponseTimeOutEventManager, so the same object
        // sends messages and holds their timeout events.
        if (mConnection != null) setResponseTimeOutEventManager(mConnection);

        LogUtils.d(TAG, "initStack:" + mStackConfig.toString());
    }

    /***
     * the observer of the push message
     *
     * @param pushMessageObserver
     */
    public void setPushMessageObserver(PushMessageObserver pushMessageObserver) {

        this.pushMessageObserver = pushMessageObserver;
    }

    /**
     * the set ResponseTimeOutEventManager
     *
     * @param manager ResponseTimeOutEventManager instance
     */
    private void setResponseTimeOutEventManager(ResponseTimeOutEventManager manager) {

        // A null manager leaves the current one in place.
        if (manager != null) this.mResponseTimeOutEventManager = manager;
    }

    /**
     * Tears down the connection and term checks but leaves mInstance pointing at this object, so
     * getInstance keeps returning it.
     */
    private synchronized void destoryStack() {

        LogUtils.d(TAG, "[destoryStack]");

        disconnect();

        if (mTermManager != null) {

            mTermManager.stopCheckTerms();

            mTermManager = null;
        }

        if (mUsedPushConfig != null) {

            mUsedPushConfig = null;
        }
    }

    /**
     * destory the stack
     *
     * @param stack the stack
     */
    public static void destory(PushStackAgent stack) {

        LogUtils.d(TAG, "[destory push stack]");
        stack.destoryStack();
    }

    /**
     * disconnect the remote
     */
    private synchronized void disconnect() {

        LogUtils.d(TAG, "[disconnect]");
        if (mConnection != null) {

            // The connection is stopped before the channel is closed; a close failure is logged
            // and the reference is still cleared.
            mConnection.stop();
        }

        if (mSocketChannel != null) {

            try {

                LogUtils.d(TAG, "mSocketChannel!=null,try to close");
                mSocketChannel.close();

            } catch (Exception e) {

                LogUtils.d(TAG, e.getLocalizedMessage(), e);
            }

            mSocketChannel = null;
        }
    }

    /**
     * Schedules a config reload that leads to a new connection. It returns early when the channel
     * is connected and no force is asked, or when an earlier reload is still pending, so a burst
     * of timeouts yields a single reload.
     */
    private synchronized void reconncet(final boolean isForceDisconnect, long delay) {

        LogUtils.d(TAG, "[======= reconncet =======]");
        if (mSocketChannel != null && mSocketChannel.isConnected() && !isForceDisconnect) {

            LogUtils.d(TAG, String.format("reconncet now connected and isForceDisconnect:%b", isForceDisconnect));
            return;
        }

        if (mReconnectingFuture != null && !mReconnectingFuture.isDone()) {

            LogUtils.d(TAG, String.format("mReconnectingFuture reconnect is exist task,ignore this action"));
            return;
        }

        //通知 配置文件刷新状态
        mConfigDispatcher.onDisconnted(mUsedPushConfig);

        // After delay ms the reload runs; isForceDisconnect is passed on so a successful load
        // closes the old channel before connecting.
        mReconnectingFuture = mSchudelExecutorService.schedule(new Runnable() {

            @Override
            public void run() {

                mConfigDispatcher.loadPushConfigure(PushStackAgent.this, isForceDisconnect);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 连接建立成功
     */
    @Override
    public void onConnected(SocketChannel socketChannel) {

        LogUtils.d(TAG, "onConnected ");

        // A null channel is ignored, leaving the connect-timeout event in place to trigger a
        // reconnect.
        if (socketChannel == null) return;

        mSocketChannel = socketChannel;

        // Re-fetches the term manager if destoryStack cleared it; the connect-timeout event
        // removed next uses the same id string that startConnect registers.
        if (mTermManager == null) mTermManager = PushTermManager.getInstance(mContext);

        //移除连接超时检测事件
        mResponseTimeOutEventManager.removeResponseTimeOutEvent(ResponseTimeOutEvent.EVENT_CONNECTION_TIME_OUT + "");

        mTermManager.onConnected();
        mConfigDispatcher.onConnnected(mUsedPushConfig);
    }

    /**
     * 连接断开
     */
    @Override
    public void onDisconnected() {

        LogUtils.d(TAG, "onDisconnected ");

        // Unlike reconncet, this reloads at once with force true, with no delay and no check for a
        // pending reload task.
        mTermManager.onDisconnected();

        // 通知 配置文件刷新状态
        mConfigDispatcher.onDisconnted(mUsedPushConfig);

        // 重新加载 配置文件 并且重新连接
        mConfigDispatcher.loadPushConfigure(PushStackAgent.this, true);

        // hearbeat cancel
        mResponseTimeOutEventManager.removeAllTimeOutEvent();
    }

    @Override
    public void onRecvPong(Message message) {

        LogUtils.v(TAG, "onRecvPong");

        LogUtils.v(TAG, "HeartBeatTimeOut:" + mUsedPushConfig.getHeartBeatTimeOut());

        // Marks the link as alive for isConnected.
        lastRecvTimestamp = System.currentTimeMillis();

        try {

            mResponseTimeOutEventManager.removeResponseTimeOutEvent(message);

            Message newPingMessage = MessageBuilder.buildPingMessage();

            // The next ping is sent heartbeat timeout minus 5 000 ms later; e.g. a 60 000 ms
            // heartbeat gives a ping 55 000 ms after this pong. Its pong timeout is registered
            // only once the send succeeds, and on expiry it forces a reconnect.
            sendMessage(newPingMessage, mUsedPushConfig.getHeartBeatTimeOut() - 5000L,
                        new ResponseTimeOutEvent(
                            newPingMessage,
                            mStackConfig.getPongTimeOut(),
                            new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {

                                @Override
                                public void onEvent(String eventID, boolean isTimeOut) {

                                    LogUtils.d(TAG, "pong timeout eventId:" + eventID);

                                    // 重连
                                    reconncet(true, 0);
                                }
                            }), null);
        } catch (Exception e) {

            LogUtils.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void onRecvBindAck(final Message message) {

        LogUtils.d(TAG, "onRecvBindAck " + message.toString());

        // Every bind ack sends a fresh ping and every pong sends the next one, so each
        // acknowledged bind starts a ping cycle.
        lastRecvTimestamp = System.currentTimeMillis();

        // update term state here also
        if (mTermManager != null) mTermManager.updateBindState(message, true);

        try {

            mResponseTimeOutEventManager.removeResponseTimeOutEvent(message);

            // ping
            Message pingMessage = MessageBuilder.buildPingMessage();

            sendMessage(pingMessage, mUsedPushConfig.getHeartBeatTimeOut() - 5000L,
                        new ResponseTimeOutEvent(
                            pingMessage,
                            mStackConfig.getPongTimeOut(),
                            new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {

                                @Override
                                public void onEvent(String eventID, boolean isTimeOut) {

                                    LogUtils.d(TAG, "pong timeout eventId:" + eventID);

                                    // 重连
                                    reconncet(true, 0);
                                }
                            }), null);
        } catch (Exception e) {

            LogUtils.e(TAG, "onRecvBindAck exception ", e);
        }
    }

    @Override
    public void onRecvUnbindAck(Message message) {

        LogUtils.d(TAG, "onRecvUnbindAck " + message.toString());

        // The unbind ack marks the term unbound and clears the pending unbind timeout so it does
        // not force a reconnect.
        if (mTermManager != null) mTermManager.updateBindState(message, false);

        mResponseTimeOutEventManager.removeResponseTimeOutEvent(message);
    }

    @Override
    public void onRecvMessage(Message message) {

        LogUtils.d(TAG, "onRecvMessage message:" + message.toString());
        lastRecvTimestamp = System.currentTimeMillis();
        final String ackId = message.getPropery("ack");

        boolean isSendMessageToApp = false;

        // Without an observer the message counts as not delivered, so no ack is sent.
        if (pushMessageObserver != null) isSendMessageToApp = pushMessageObserver.onReceivePushMessage(message);

        // An ack goes out only when the message carries an ack id and the observer accepted it; a
        // rejected or ack-less message just logs.
        if (!TextUtils.isEmpty(ackId) && isSendMessageToApp) {

            Message ackMessage = MessageBuilder.buildPushMessageACK(ackId);

            try {

                // The ack has no delay and no timeout event; a failure during the send is logged
                // on the executor thread, not caught here.
                sendMessage(ackMessage, 0, null, null);
            } catch (Exception e) {

                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }
        } else {

            LogUtils.e(TAG,
                       String.format("the ack is null and isSendMessageToApp:%b,please check", isSendMessageToApp));
        }
    }

    @Override
    public void onSendPing(Message message, boolean success) {

        LogUtils.v(TAG, "onSendPing " + message.toString());

        // 依赖pong timeout进行重练
    }

    @Override
    public void onSendBind(Message message, boolean success) {

        LogUtils.d(TAG, String.format("onSendBind isSuccess:%b,message:%s", success, message.toString()));
    }

    @Override
    public void onSendUnBind(Message message, boolean success) {

        LogUtils.d(TAG, String.format("onSendUnBind isSuccess:%b,message:%s", success, message.toString()));
    }

    @Override
    public void onSenddMsgAck(Message message, boolean success) {

        LogUtils.d(TAG, "onSenddMsgAck " + message.toString());
    }

    /**
     * 发送消息
     */
    @Override
    public void sendMessage(final Message message, long deley, final ResponseTimeOutEvent responseTimeOutEvent,
                            final ExceptionEvent exceptionEvent) {

        // The send runs on the shared executor after deley ms, so callers never block on I/O and
        // send errors never reach their try blocks. The timeout event is added only after a
        // successful send, so its clock starts from the send.
        mSchudelExecutorService.schedule(new Runnable() {

            @Override
            public void run() {

                try {

                    LogUtils.v(TAG, "sendMessage " + message.toString());
                    // Uses whatever channel is current when the task runs, which may differ from
                    // the one checked when it was scheduled.
                    mConnection.send(mSocketChannel, message);

                    if (responseTimeOutEvent != null) {

                        LogUtils.d(TAG, "=== >mResponseTimeOutEventManager.addResponseTimeOutEvent ==== >");
                        mResponseTimeOutEventManager.addResponseTimeOutEvent(responseTimeOutEvent);
                    } else {

                        LogUtils.d(TAG,
                                   String.format("sendMessage responseTimeOutEvent == null message:%s",
                                                 message.toString()));
                    }

                } catch (Exception e) {

                    LogUtils.e(TAG, e.getMessage(), e);
                    // 触发异常事件
                    if (exceptionEvent != null) exceptionEvent.onException(e);
                }

            }
        }, deley, TimeUnit.MILLISECONDS);
    }

    private void startConnect(PushConfig config, long deley) {

        LogUtils.d(TAG, String.format("[startConnect ip:%s,port:%s]", config.getServerIp(), config.getServerPort()));

        if (mConnectRemoteFuture != null && !mConnectRemoteFuture.isDone()) {

            //上次重试连接任务未处理完成，不需要连发多次
            LogUtils.d(TAG, "mConnectRemoteFuture previous retry task don' work,ignore this time!!!");
            return;
        }

        // Built on the caller's thread; constructing InetSocketAddress from a host string attempts
        // name resolution there.
        final InetSocketAddress address = new InetSocketAddress(config.getServerIp(), config.getServerPort());

        mConnectRemoteFuture = mSchudelExecutorService.schedule(new Runnable() {

            @Override
            public void run() {

                try {

                    LogUtils.d(TAG, "[PushStackAgent try connecting remote]");

                    // The timeout event is added after start returns. If onConnected arrives
                    // first, the later timeout finds the channel connected and reconncet returns
                    // without acting.
                    mConnection.start(address);

                    // add connection timeout evet 检测是否连接超时
                    mResponseTimeOutEventManager.addResponseTimeOutEvent(
                        new ResponseTimeOutEvent(
                            ResponseTimeOutEvent.EVENT_CONNECTION_TIME_OUT + "",
                            mStackConfig.getConnectingTimeOut(),
                            new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {

                                @Override
                                public void onEvent(String eventID, boolean isTimeOut) {

                                    if (isTimeOut) {

                                        LogUtils.d(TAG, "onEvent connecting timeout");

                                        // Reconnects without force after the backoff delay for the
                                        // current failure count.
                                        reconncet(false, getNextLoadConfigPending());
                                    }
                                }
                            }));
                } catch (IOException e) {

                    // An IOException from start adds no timeout event, so it reconnects here, as a
                    // connect timeout does.
                    LogUtils.d(TAG, e.toString(), e);
                    reconncet(false, getNextLoadConfigPending());
                }
            }
        }, deley, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends an unbind for each term in the map, but only while the channel is connected; otherwise
     * nothing is sent for that term. Because sendMessage only schedules, these catch blocks see
     * scheduling errors, not send failures.
     */
    @Override
    public synchronized void onTermNeedRemove(Map<String, PushTerm> map) {

        Set<Entry<String, PushTerm>> set = map.entrySet();

        for (Entry<String, PushTerm> entry : set) {

            LogUtils.d(TAG, String.format("onTermNeedRemove appId:%s", entry.getValue().getAppId()));

            Message message = MessageBuilder.buildUnBindMessage(entry.getValue());

            // State read before building the message, restored if scheduling the unbind throws.
            int termState = entry.getValue().getTermState();

            try {

                // push unreg
                LogUtils.d(TAG, String.format("send unbind message appid:%s,registerId:%s", entry.getValue().getAppId(),
                                              entry.getValue().getRegisterId()));

                if (mSocketChannel != null && mSocketChannel.isConnected()) {

                    LogUtils.d(TAG, "onTermNeedUnBind mSocketChannel != null ");
                    // 添加ack机制

                    sendMessage(message, 0,
                                new ResponseTimeOutEvent(
                                    message,
                                    mStackConfig.getUnBindAckTimeOut(),
                                    new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {

                                        @Override
                                        public void onEvent(String eventID, boolean isTimeOut) {

                                            LogUtils.d(TAG, "unbind ack timeout eventId:" + eventID);

                                            // 重连
                                            reconncet(true, 0);
                                        }
                                    }), null);
                }

                LogUtils.d(TAG, String.format("remove term from  mInvalidatePushTermMap appid:%s,registerId:%s",
                                              entry.getValue().getAppId(), entry.getValue().getRegisterId()));

            } catch (ClosedSelectorException ex) {

                LogUtils.d(TAG, ex.getLocalizedMessage(), ex);
                // 重置状态
                entry.getValue().setTermState(termState);

            } catch (Exception e) {

                LogUtils.d(TAG, e.getLocalizedMessage(), e);
                // 重置状态
                entry.getValue().setTermState(termState);
            }
        }
    }

    /**
     * 判断 长连链接是否处于正常工作状态
     *
     * @return
     */
    public boolean isConnected() {

        // E.g. with a 60 000 ms heartbeat the link counts as working only if the channel is
        // connected, a config is loaded and something was received less than 70 000 ms ago.
        boolean working =
            mSocketChannel != null && mSocketChannel.isConnected() && mUsedPushConfig != null &&
            (System.currentTimeMillis() - lastRecvTimestamp < mUsedPushConfig.getHeartBeatTimeOut() + 10000);

        LogUtils.d(TAG, "isConnected:" + working);

        return working;
    }

    private boolean isConnecting() {

        // A config load started within the last 10 000 ms counts as connecting, so checkAndRebind
        // does not start a second load on top of it.
        boolean connecting = (System.currentTimeMillis() - mConfigDispatcher.lastLoadTime) < 10 * 1000;
        LogUtils.d(TAG, "isConnecting:" + connecting);

        return connecting;
    }

    @Override
    public void checkAndRebind(PushTerm pushTerm) {

        // 判断 长连链接是否处于正常工作状态
        if (isConnected() || isConnecting()) {

            LogUtils.d(TAG, "checkAndRebind: push is working!");
        } else {

            // 更新 push term状态
            pushTerm.setTermState(0);

            // The reload is forced, so a successful load closes any old channel before connecting
            // again.
            LogUtils.d(TAG, "checkAndRebind: push is not working!");

            // 加载配置文件
            mConfigDispatcher.loadPushConfigure(PushStackAgent.this, true);
        }
    }

    @Override
    public synchronized void onTermNeedBind(final PushTerm pushTerm) {

        LogUtils.d(TAG, String.format("onTermNeedBind send bind message appid:%s,registerId:%s", pushTerm.getAppId(),
                                      pushTerm.getRegisterId()));

        Message bindMessage = MessageBuilder.buildBindMessage(pushTerm, mUsedPushConfig);

        // With no connected channel the bind is not sent; a forced config reload is requested
        // instead.
        if (mSocketChannel != null && mSocketChannel.isConnected()) {

            try {

                sendMessage(bindMessage, 0,
                            new ResponseTimeOutEvent(
                                bindMessage,
                                mStackConfig.getBindAckTimeOut(),
                                new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {

                                    @Override
                                    public void onEvent(String eventID, boolean isTimeOut) {

                                        LogUtils.d(TAG, "bind ack timeout eventId:" + eventID);

                                        // 重连
                                        reconncet(true, 0);
                                    }
                                }), null);
            } catch (Exception e) {

                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }
        } else {
            LogUtils.d(TAG, "onTermNeedBind mSocketChannel is not connected,so need to connect to server");
            mConfigDispatcher.loadPushConfigure(this, true);
        }
    }

    @Override
    public void onTermNeedUnBind(final PushTerm pushTerm) {

        LogUtils.d(TAG, String.format("onTermNeedUnBind send unbind message appid:%s,registerId:%s",
                                      pushTerm.getAppId(), pushTerm.getRegisterId()));

        Message unbindMessage = MessageBuilder.buildUnBindMessage(pushTerm);

        // When not connected, the term is marked unbound locally without contacting the server.
        if (mSocketChannel == null || !mSocketChannel.isConnected()) {

            LogUtils.d(TAG, "onTermNeedUnBind mSocketChannel == null don't do anything");
            mTermManager.updateBindState(pushTerm.getAppId(), false);
        } else {

            try {

                sendMessage(unbindMessage, 0,
                            new ResponseTimeOutEvent(
                                unbindMessage,
                                mStackConfig.getUnBindAckTimeOut(),
                                new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {

                                    @Override
                                    public void onEvent(String eventID, boolean isTimeOut) {

                                        LogUtils.d(TAG, "unbind ack timeout eventId:" + eventID);

                                        // 重连
                                        reconncet(true, 0);
                                    }
                                }), new ExceptionEvent() {

                                @Override
                                public void onException(Exception e) {

                                    // If the unbind send fails, the term is still marked unbound
                                    // locally, the same outcome as the disconnected branch.
                                    LogUtils.e(TAG,
                                               String.format("onTermNeedUnBind send unbindMessage onException"),
                                               e);
                                    mTermManager.updateBindState(pushTerm.getAppId(), false);
                                }
                            });
            } catch (Exception e) {

                // Only errors raised while scheduling the send land here.
                LogUtils.e(TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    /*
    * the timer of the net exception
    * */
    private long getNextLoadConfigPending() {

        // Failure counts 0 to 2 use the configured dispatcher-failed delay, 3 uses 10 000 ms and
        // anything above 3 uses 60 000 ms; e.g. count 5 gives 60 000 ms.
        long retryTime = mGetDispachListFailedCount * mStackConfig.getDispatcherFailedNextPending();

        if (mGetDispachListFailedCount <= 2) {
            retryTime = mStackConfig.getDispatcherFailedNextPending();
        } else {
            if (mGetDispachListFailedCount == 3) {
                retryTime = 10000;
            } else if (mGetDispachListFailedCount > 3) {
                retryTime = 60000;
            }
        }

        LogUtils.d(TAG,
                   String.format("getNextLoadConfigPending, mGetDispachListFailedCount:%s,pendingTime:%d",
                                 mGetDispachListFailedCount, retryTime));
        return retryTime;
    }

    @Override
    public void onConfigLoad(DispatchConfig dispatchConfig, PushConfig config, boolean isSuccess, int reason,
                             boolean isForceDisconnect) {

        // A null config, null dispatch config or unsuccessful flag all count as failure: the
        // counter rises and the config is cleared. A retry is scheduled after the backoff unless
        // the reason is no network, in which case nothing here schedules another load.
        if (config == null || !isSuccess || dispatchConfig == null) {

            LogUtils.d(TAG, "onConfigLoad failed ,try again reason:" + reason);
            mGetDispachListFailedCount++;
            mUsedPushConfig = null;

            // 网络不可用 则不进行reconnect
            if (reason != ConfigDispatcher.REASON_NO_NETWORK) {

                LogUtils.d(TAG, "onConfigLoad failed!!!");

                // reconncet
                reconncet(false, getNextLoadConfigPending());
            } else {

                LogUtils.d(TAG, "onConfigLoad failed!!! network is not connected!!!,don't try to reconnect");
            }
            return;
        }

        LogUtils.d(TAG, String.format("onConfigLoad config:%s", config));

        mUsedPushConfig = config;

        LogUtils.d(TAG,
                   String.format("[onConfigLoad finished ip:%s,port:%d,heartbeatRate:%d]",
                                 mUsedPushConfig.getServerIp(), mUsedPushConfig.getServerPort(),
                                 mUsedPushConfig.getHeartBeatTimeOut()));

        // The connect delay comes from the dispatch config, and resetting the counter makes the
        // next failure start at the shortest backoff.
        long pendingTime = dispatchConfig.getNextRetryPending();
        mGetDispachListFailedCount = 0;

        LogUtils.d(TAG, String.format("onConfigLoad success pendingTime:%d to startPush connection", pendingTime));

        // 直接连接服务器
        if (isForceDisconnect) {

            LogUtils.d(TAG, String.format("onConfigLoad isForceDisconnect:%b", isForceDisconnect));
            // A forced load drops the old channel first; without force any existing channel is
            // left open and startConnect still runs.
            disconnect();
        }

        // try connecting to server
        startConnect(mUsedPushConfig, pendingTime);
    }
}
