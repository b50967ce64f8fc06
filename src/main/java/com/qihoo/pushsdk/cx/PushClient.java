/*
 * Keeps a push connection alive for one uid. start asks the config dispatcher for a server config,
 * and onConfigLoad then opens a SocketConnection on a one-thread scheduler. onConnected sends a
 * bind, and the bind ack starts a ping loop in which each pong schedules the next ping. Connect,
 * bind-ack and pong timeouts, connect failures and disconnects all reach onDisconnected, which
 * tears the link down and calls reconncet to back off and reload the config. The connecting flag,
 * channel, last-receive time and used config are shared by caller threads, the scheduler thread
 * and connection callbacks; once stop sets isStoped, the client cannot be restarted.
 */
package com.qihoo.pushsdk.cx;

import com.qihoo.pushsdk.common.ExceptionEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEventManager;
import com.qihoo.pushsdk.config.ConfigDispatcher;
import com.qihoo.pushsdk.config.DispatchConfig;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.imp.PushStackParserImp;
import com.qihoo.pushsdk.imp.StackProccessor;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageBuilder;
import com.qihoo.pushsdk.stack.PushMessageObserver;
import com.qihoo.pushsdk.stack.PushStack;
import com.qihoo.pushsdk.term.PushTerm;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PushClient implements
		ConfigDispatcher.PushConfigLoadListener,
		PushStack<Message> {

	private static final String TAG = "PushClient";
	/**
	 * Public and mutable; stop sets it to null, and bind reads it as the register id.
	 */
	public String mUid;
	private SocketConnection mConnection;
	private SocketChannel mSocketChannel;
	private PushMessageObserver pushMessageObserver;
	private ConfigDispatcher mConfigDispatcher;
	private final StackConfig mStackConfig;
	private ScheduledFuture<?> mReconnectingFuture;
	private com.qihoo.pushsdk.config.PushConfig mUsedPushConfig;
	private ScheduledFuture<?> mSendPingFuture;
	/**
	 * Single thread, so connect, reconnect and every send run one at a time and in schedule order.
	 * stop shuts it down and sets it to null.
	 */
	private ScheduledExecutorService mSchudelExecutorService;
	/**
	 * Set in startConnect to the same object as mConnection. It holds the connect, bind-ack and
	 * pong timeout events, so disconnect can drop them all at once.
	 */
	private ResponseTimeOutEventManager mResponseTimeOutEventManager;
    /**
     * Never reset, so a stopped client stays stopped.
     */
    private boolean isStoped = false;
	/**
	 * Refreshed by a bind ack, a pong or a pushed message. It starts at 0, so isConnected is false
	 * until the first of these arrives.
	 */
	private long lastRecvTimestamp;
	private boolean isConnecting;
	/**
	 * Exponent for the reconnect delay. start and a bind ack reset it, and each scheduled
	 * reconnect increments it.
	 */
	private int mReconnectCount;

	/**
	 * 构造Client 
	 */
	public PushClient(String uid, PushMessageObserver pushMessageObserver) {
		LogUtils.d(TAG, "PushClient create");
		this.mUid = uid;
		mSchudelExecutorService = Executors.newScheduledThreadPool(1);
		mConfigDispatcher = ConfigDispatcher
				.getInstance(AppContext.getContext());
		mStackConfig = StackConfig.getInstance();
		this.pushMessageObserver = pushMessageObserver;

	}

	/**
	 * 开始推送服务
	 * @return 始终返回 true
	 */
	public boolean start() {
		LogUtils.d(TAG, "PushClient startPush");
        // Returns true without doing anything when the client is stopped or already working.
        if(isStoped||isWorking()){
			return true;
		}
		// Set before the load so isWorking is true while the config is fetched, which makes
		// reconncet ignore calls in the meantime.
		setConnecting(true);

		// if its reconnecting,stop it
		if (mReconnectingFuture != null && !mReconnectingFuture.isDone()) {
			mReconnectingFuture.cancel(true);
		}
		disconnect();

		// init first
		mReconnectCount = 0;
		mConfigDispatcher
				.loadPushConfigure(PushClient.this, true);
		return true;
	}

	/**
	 * 停止推送服务
	 */
	public void stop() {
		if(isStoped){
			return;
		}

		LogUtils.d(TAG, "stopPush");
        // Set first so tasks already running on the scheduler see it and return.
        isStoped = true;

		if (mResponseTimeOutEventManager != null) {
			mResponseTimeOutEventManager.removeAllTimeOutEvent();
			mResponseTimeOutEventManager = null;
		}

		if (mSchudelExecutorService != null) {
			// shutdownNow drops queued tasks, such as a pending reconnect or ping, and interrupts
			// the running one.
			mSchudelExecutorService.shutdownNow();
			mSchudelExecutorService = null;

		}

		mConfigDispatcher = null;
		pushMessageObserver = null;
		mUid = null;
		// Runs after the fields are cleared; disconnect only needs mConnection and mSocketChannel.
		disconnect();
	}

	/**
	 * 是否处于活动状态
	 * @return true 活动 , false 不活动
	 */
	public boolean isWorking() {
		// True while a config load or connect is in flight as well as when connected.
		boolean ret = isConnected() || isConnecting;
		LogUtils.d(TAG, "isWorking:"+ret);
		return ret;
	}

	private void setConnecting(boolean isConnecting){
		LogUtils.d(TAG, "setConnecting:"+isConnecting);
		this.isConnecting = isConnecting;
	}

	/**
	 * 是否绑定服务器成功
	 * @return true 已经绑定 , false 未绑定
	 */
	public boolean isConnected() {
		// Needs an open channel, a config and a recent receive: something must have arrived within
		// the heartbeat timeout plus 10 s. For example, a heartbeat timeout of 60000 ms allows
		// 70000 ms since the last receive.
		boolean ret = mSocketChannel != null
				&& mSocketChannel.isConnected()&&mUsedPushConfig!=null
				&&(System.currentTimeMillis()-lastRecvTimestamp)<mUsedPushConfig.getHeartBeatTimeOut()+10*1000;

		LogUtils.d(TAG, "isConnected:" + ret);
		return ret;
	}

	/**
	 * 获取当前Uid
	 * @return 当前Uid
	 */
	public String getUid() {
		return mUid;
	}

	@Override
	public void onConfigLoad(DispatchConfig config, com.qihoo.pushsdk.config.PushConfig pushConfig,
			boolean result, int reason,boolean force) {
		if(isStoped){
			return;
		}

		if(result && pushConfig!=null && config!=null){
			LogUtils.d(TAG, String.format("onConfigLoad config:%s",pushConfig));
			// Kept so bind, ping timing and isConnected can use it.
			mUsedPushConfig = pushConfig;
			LogUtils.d(
					TAG,
					String.format(
							"[onConfigLoad finished ip:%s,port:%d,heartbeatRate:%d]",
							mUsedPushConfig.getServerIp(),
							mUsedPushConfig.getServerPort(),
							mUsedPushConfig.getHeartBeatTimeOut()));
			startConnect();
			
		}else{
			// Clears the flag so the isWorking check in reconncet does not block the retry.
			setConnecting(false);
			//失败重新获取
			LogUtils.d(TAG, "onConfigLoad failed ,try again reason:"+reason);
			mUsedPushConfig = null;
			// Without network the load does not retry and tells the observer the connect was
			// canceled. Every other failure backs off and reloads the config.
			if(reason != ConfigDispatcher.REASON_NO_NETWORK){
				LogUtils.d(TAG, "onConfigLoad failed!!!");
				reconncet();
			}else{
				LogUtils.d(TAG, "onConfigLoad failed!!! network is not connected!!!,don't try to reconnect");
				if(pushMessageObserver!=null){
					pushMessageObserver.onConnectCanceled();
				}
			}
		}
	}

	// connect
	private void startConnect() {
		if(isStoped){
			return;
		}

		if(mUsedPushConfig == null){
			LogUtils.d(TAG, "startConnect mUsedPushConfig is null");
			return;
		}

		LogUtils.d(TAG, String.format("[startConnect ip:%s,port:%s]", mUsedPushConfig.getServerIp(),mUsedPushConfig.getServerPort()));
		// Each connect attempt gets a new SocketConnection, with StackProccessor passing its
		// events back to this client.
		mConnection = new SocketConnection(new StackProccessor(this),
				new PushStackParserImp());
		mResponseTimeOutEventManager = mConnection;
		final InetSocketAddress address = new InetSocketAddress(mUsedPushConfig.getServerIp(),mUsedPushConfig.getServerPort());
		// Zero delay, but run on the scheduler thread so the connect is ordered with pending sends
		// and reconnects.
		mSchudelExecutorService.schedule(new Runnable() {
			@Override
			public void run() {
				try{
					LogUtils.d(TAG, "[PushStackAgent try connecting remote]");
					// This arms the connecting timeout, then starts the connect: onConnected (which
					// may come at once on loopback) removes it; if it fires first, it reconnects.
					//发起连接超时事件,超时后进行重连
					mResponseTimeOutEventManager
							.addResponseTimeOutEvent(new ResponseTimeOutEvent(
									""
											+ ResponseTimeOutEvent.EVENT_CONNECTION_TIME_OUT,
											mStackConfig.getConnectingTimeOut(),
											new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {
												@Override
												public void onEvent(
														String eventId,
														boolean isTimeOut) {
													if (isTimeOut) {
														LogUtils.d(TAG, 
																"onEvent connecting timeout");
														// clears the connecting flag and reconnects
														onDisconnected();
													}
												}
											}));
					mConnection.start(address);
				}catch (IOException e){
					LogUtils.d(TAG,e.toString(),e);
					// An IOException from start takes the same teardown-and-retry path as a
					// timeout.
					onDisconnected();
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
	}

	/**
	 * Synchronized together with disconnect, so one teardown-and-schedule finishes before another
	 * starts.
	 */
	private synchronized void reconncet() {
		if (isStoped||isWorking()) {
			return;
		}

		//is exist reconnecting,ignore this action just return
		if(mReconnectingFuture!=null && !mReconnectingFuture.isDone()){
			LogUtils.d(TAG, String.format("mReconnectingFuture reconnect is exist task,ignore this action"));
			return;
		}

		disconnect();
		// 间隔多长时间再去重连
		long pendingTime = getNextLoadConfigPending();

		LogUtils.d(TAG, "[======= reconncet =======] pendingTime:" + pendingTime);
		mReconnectCount++;
		mReconnectingFuture = mSchudelExecutorService.schedule(new Runnable() {
			@Override
			public void run() {
				//try to request config
                if(isStoped||isWorking()){
					return;
				}

				setConnecting(true);
				// try load config
				mConfigDispatcher
						.loadPushConfigure(PushClient.this, true);
			}
		}, pendingTime, TimeUnit.MILLISECONDS);
	}

	// 指数退避
	private long getNextLoadConfigPending() {
		LogUtils.d(TAG, "getNextLoadConfigPending mGetDispachListFailedCount:"
				+ mReconnectCount);
		long pendingTime = 1000;
		// The double from Math.pow is narrowed back to long. No upper bound is applied: a count of
		// 10 gives 1024000 ms, and only a bind ack resets the count.
		pendingTime *= Math.pow(2, mReconnectCount);
		return pendingTime;
	}

	private void bind() {
        if(isStoped){
			return;
		}

		// Binding needs a live channel; otherwise the client starts over from the config load.
		if(mSocketChannel==null||mSocketChannel!=null&&!mSocketChannel.isConnected()){
			LogUtils.d(TAG, "onTermNeedBind mSocketChannel is not connected,so need to connect to server");
			reconncet();
			return;
		}

		if(mUsedPushConfig == null){
			LogUtils.d(TAG, "bind mUsedPushConfig is null");
			reconncet();
			return;
		}

		LogUtils.d(TAG, "bind mUid:"+mUid);
		PushTerm term = new PushTerm();
		term.setAppId(mStackConfig.getProductName());
		term.setRegisterId(mUid);

		final Message message = MessageBuilder.buildBindMessage(
				term,mUsedPushConfig);
		try {
			// Sent with no delay. This timeout callback reconnects whenever it is called, without
			// checking isTimeOut as the connect timeout does.
			sendMessage(message, 0, new ResponseTimeOutEvent(message,
					mStackConfig.getBindAckTimeOut(),
					new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {
						@Override
						public void onEvent(String eventId,
								boolean isTimeOut) {
							LogUtils.d(TAG, "bind ack timeout eventId:"
									+ eventId);
							onDisconnected();
						}
					}), null);

		} catch (Exception e) {
			LogUtils.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void onConnected(SocketChannel socketChannel) {
		setConnecting(false);
		LogUtils.d(TAG, "onConnected ");
		// A null channel is treated as a failed connect.
		if (socketChannel == null) {
			onDisconnected();
			return;
		}

		mSocketChannel = socketChannel;
		//连接建立成功,取消连接超时事件
		if (mResponseTimeOutEventManager != null) {
			// Removed by the same string id it was added under in startConnect, so the connect
			// timeout cannot fire on a working link.
			mResponseTimeOutEventManager
					.removeResponseTimeOutEvent(""
							+ ResponseTimeOutEvent.EVENT_CONNECTION_TIME_OUT);
		}

		// Binding straight away; pings start only after the bind ack.
		bind();
	}

	@Override
	public void onDisconnected() {
		setConnecting(false);
		LogUtils.d(TAG, "onDisconnected ");
		// Teardown comes first so reconncet begins from a clean state.
		disconnect();
		reconncet();

	}

	private synchronized void disconnect() {
		LogUtils.d(TAG, "[disconnect]");
		if (mConnection != null) {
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
		if (mResponseTimeOutEventManager != null) {
			// Drops any pending connect, bind or pong timeout so none fires later against a link
			// that is gone.
			mResponseTimeOutEventManager.removeAllTimeOutEvent();
		}
	}

	@Override
	public void onRecvPong(Message message) {

		if(mUsedPushConfig ==null){
			LogUtils.v(TAG, "onRecvPong mUsedPushConfig is null");
			return;
		}

		LogUtils.v(TAG, "onRecvPong HeartBeatTimeOut:"+mUsedPushConfig.getHeartBeatTimeOut());
		// Keeps isConnected true while pongs keep arriving.
		lastRecvTimestamp = System.currentTimeMillis();
		try {
			//remove ping pong超时事件，全部成功后需要继续发送ping
			if (mResponseTimeOutEventManager != null) {
				mResponseTimeOutEventManager
						.removeResponseTimeOutEvent(message);
			}

			// Each pong schedules the next ping, which keeps the heartbeat loop going.
			sendPing();
		} catch (Exception e) {
			LogUtils.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void onRecvBindAck(Message message) {
		if(mUsedPushConfig ==null){
			LogUtils.v(TAG, "onRecvBindAck mUsedPushConfig is null");
			return;
		}

		LogUtils.d(TAG, "onRecvBindAck " + message.toString());
		// A successful bind resets the backoff, so the next outage starts again at 1000 ms.
		mReconnectCount = 0;
		lastRecvTimestamp = System.currentTimeMillis();
		try {
			if (mResponseTimeOutEventManager != null) {
				mResponseTimeOutEventManager
						.removeResponseTimeOutEvent(message);
			}
			// Starts the heartbeat loop.
			sendPing();
		} catch (Exception e) {
			LogUtils.e(TAG,"onRecvBindAck exception ",e);
		}

		if (pushMessageObserver != null) {
			pushMessageObserver.onBindSuccessed();
		}
		
	}

	private void sendPing() {
		// 发布ping message
		LogUtils.d(TAG, "Schedule to send ping ..."+"HeartBeatTime:"+mUsedPushConfig.getHeartBeatTimeOut());
		// mSendPingFuture stays not-done until its task runs, so at most one ping waits in the
		// queue.
		if(mSendPingFuture!=null && !mSendPingFuture.isDone()){
			LogUtils.d(TAG, "Schedule to send ping, but has ping in schedule already！");
			return;
		}
		Message pingMessage = MessageBuilder.buildPingMessage();
		// The ping is sent 5 s before the heartbeat timeout. With 60000 ms it goes out after 55000
		// ms, and its pong timeout is armed only once it has been written.
		sendMessage(pingMessage,
				mUsedPushConfig.getHeartBeatTimeOut()
						- 5000L,
				new ResponseTimeOutEvent(pingMessage,
						mStackConfig.getPongTimeOut(),
						new ResponseTimeOutEvent.ResponseTimeOutEventCallBack() {
							@Override
							public void onEvent(String eventId,
									boolean isTimeOut) {
								LogUtils.d(TAG,
										"pong timeout eventId:" + eventId);
								// tears the link down and reconnects
								onDisconnected();
							}
						}),null);
	}

	@Override
	public void onRecvUnbindAck(Message message) {
		LogUtils.d(TAG, "onRecvUnbindAck " + message.toString());
		if (mResponseTimeOutEventManager != null) {
			mResponseTimeOutEventManager
					.removeResponseTimeOutEvent(message);
		}

	}

	@Override
	public void onRecvMessage(Message message) {
		LogUtils.d(TAG, "onRecvMessage message:" + message.toString());
		lastRecvTimestamp = System.currentTimeMillis();

		boolean isSendMessageToApp = false;
		// The ack id is read before the message is handed to the observer.
		String ack = message.getPropery("ack");
		if (pushMessageObserver != null) {
			isSendMessageToApp = pushMessageObserver
					.onReceivePushMessage(message);
		}

		// The ack goes back only when the message carried one and the observer reports that it
		// took the message.
		if (!TextUtils.isEmpty(ack) && isSendMessageToApp) {
			Message sendBackMessage = MessageBuilder
					.buildPushMessageACK(ack);
			try {
				sendMessage(sendBackMessage, 0, null, null);
			} catch (Exception e) {
				LogUtils.e(TAG, e.getLocalizedMessage(), e);
			}
		} else {
			LogUtils.e(
					TAG,
					String.format(
							"the ack is null and isSendMessageToApp:%b,please check",
							isSendMessageToApp));
		}
	}

	@Override
	public void onSendPing(Message message, boolean result) {
		LogUtils.v(TAG, "onSendPing " + message.toString());

	}

	@Override
	public void onSendBind(Message message, boolean result) {
		LogUtils.d(TAG, String.format("onSendBind isSuccess:%b,message:%s", result,
				message.toString()));
	}

	@Override
	public void onSenddMsgAck(Message message, boolean result) {
		LogUtils.d(TAG, "onSenddMsgAck " + message.toString());

	}

	@Override
	public void onSendUnBind(Message message, boolean result) {
		LogUtils.d(TAG, String.format("onSendUnBind isSuccess:%b,message:%s", result,
				message.toString()));

	}

	@Override
	public void sendMessage(final Message message, long delay,
			final ResponseTimeOutEvent responseTimeOutEvent,
			final ExceptionEvent exceptionEvent) {
		if(isStoped){
			return;
		}

		// Every send is queued on the scheduler after delay ms, so sends never run on the caller's
		// thread.
		ScheduledFuture<?> future = mSchudelExecutorService.schedule(new Runnable() {
			@Override
			public void run() {
				if(isStoped){
					return;
				}

				// If the link was torn down while the send was queued, the message is dropped and
				// only logged.
				if (mConnection != null && mSocketChannel != null) {
					try {
						LogUtils.v(TAG, "sendMessage "+message.toString());
						mConnection.send(mSocketChannel, message);
						//加后超时
						if (responseTimeOutEvent != null) {
							LogUtils.d(TAG,"=== >mResponseTimeOutEventManager.addResponseTimeOutEvent ==== >");
							if (mResponseTimeOutEventManager != null) {
								mResponseTimeOutEventManager
										.addResponseTimeOutEvent(responseTimeOutEvent);
							}
						}else{
							LogUtils.d(TAG,String.format("sendMessage responseTimeOutEvent == null message:%s",message.toString()));
						}
					} catch (Exception e) {
						LogUtils.e(TAG, e.getMessage(), e);

						if (exceptionEvent != null) {
							exceptionEvent.onException(e);
						}
					}
				} else {
					LogUtils.v(TAG, "sendMessage mConnection:"+mConnection+" mSocketChannel:"+mSocketChannel);
				}
			}
		}, delay, TimeUnit.MILLISECONDS);

		// Only a ping's future is kept, which lets sendPing skip scheduling while one is queued.
		if (message.getOpCode() == Message.OP_PING) {
			this.mSendPingFuture = future;
		}
	}

}
