/*
 * Runs one non-blocking socket connection on a selector loop executed on a pooled thread. start
 * opens the selector, queues a registration for a new channel and submits run; other threads call
 * send, which queues an interest change and the message under the pendingChanges and pendingData
 * locks and wakes the selector. Each pass of the loop applies queued changes, selects for up to
 * one second, fires expired response time-outs, then completes the connect, reads for the parser,
 * or drains the write queue. An error or end of stream ends the loop, whose finally closes the
 * channel and selector and reports onDisconnected; stop ends it by interrupting the thread.
 */
package com.qihoo.pushsdk.net;

import com.qihoo.pushsdk.common.ResponseTimeOutEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEventManager;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.stack.ConnectionObserver;
import com.qihoo.pushsdk.stack.PushStackParser;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetConnection implements ResponseTimeOutEventManager,Runnable {

	private static NetConnection mNetConnection;

	private final ConnectionObserver mConnectionObserver;

	private static final String TAG = "NetConnection";
	
	private final ExecutorService mExecuteorService = Executors.newCachedThreadPool();
	
	private PushStackParser<Message> mResponseParser;

	private NetConnection(ConnectionObserver connectionObserver,PushStackParser parser) {
		mConnectionObserver = connectionObserver;
		mResponseParser = parser;
	}
	
	/**
	 * Lazily creates the instance under the class lock; later calls return the first instance
	 * whatever observer and parser they pass.
	 */
	public static NetConnection getInstance(ConnectionObserver connectionObserver, PushStackParser responseParser){
		if(mNetConnection==null){
			synchronized (NetConnection.class) {
				if(mNetConnection==null){
					mNetConnection = new NetConnection(connectionObserver, responseParser);
				}
			}
		}
		return mNetConnection;
	}

	/**
	 * Handle of the submitted loop; stop clears it, and the loop's finally reads it to tell
	 * whether a later start took over.
	 */
	private Future<?> mFuture;
	
	/**
	 * A selector left open is reused; a connect failure closes everything and reports
	 * onDisconnected without submitting the loop.
	 */
	public synchronized void start(SocketAddress remoteServerAddress) throws IOException {
		LogUtils.d(TAG, "startNetworkLoop");
		if (selector == null) {
			LogUtils.d(TAG, "Selector.open");
			selector = Selector.open();
		}
		try {
			initiateConnection(remoteServerAddress);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage(), e);
			connectionClosed();
			mConnectionObserver.onDisconnected();
			return;
		}
		// The queued registration is applied by the loop at the top of its next pass, before it
		// selects.
		mFuture = mExecuteorService.submit(this);
		if(mFuture==null){
			LogUtils.d(TAG, "startPush but mFuture == null!!! ");
		}
	}

	public synchronized void stop() {
		LogUtils.d(TAG, "stopNetworkLoop");
		if(mFuture!=null){
			LogUtils.d(TAG, "mFuture!=null");
			mFuture.cancel(true);
			LogUtils.d(TAG, "mFuture.cancel(true)");
			mFuture = null;
		}
	}

	private final static long DEFAULT_SELECT_TIMEOUT = 1000L;

	private SocketChannel socketChannel;

	private Selector selector;

	/**
	 * Reused for every read and touched only by the loop thread; each read clears it first.
	 */
	private ByteBuffer readBuffer = ByteBuffer.allocate(1024 * 1024); // 1M

	/**
	 * Registrations (type 1) and interest changes (type 2) from other threads, applied and cleared
	 * by the loop.
	 */
	private final List<ChangeRequest> pendingChanges = new LinkedList<ChangeRequest>(); // 待改变的请求

	/**
	 * Per-channel outgoing queues in send order; send fills them while holding the pendingChanges
	 * lock.
	 */
	private Map<SocketChannel, List<Message>> pendingData = new HashMap<SocketChannel, List<Message>>(); // 待发送的数据

	private static Comparator<ResponseTimeOutEvent> responseTimeQueueComparator = new Comparator<ResponseTimeOutEvent>(){
		@Override
		public int compare(ResponseTimeOutEvent s1, ResponseTimeOutEvent s2) {
			return s1.timeoutStamp - s2.timeoutStamp <= 0 ? 1 : -1;
		}
	};
	
	private final PriorityQueue<ResponseTimeOutEvent> mResponseTimeOutEventPriorityQueue = new PriorityQueue<ResponseTimeOutEvent>(){
		@Override
		public Comparator comparator(){
			return responseTimeQueueComparator;
		}
	};
	
	/**
	 * Skips when a connect is still in progress; otherwise closes any old open channel and starts
	 * a non-blocking connect whose completion the loop sees as OP_CONNECT readiness.
	 */
	private void initiateConnection(SocketAddress remoteServerAddress) throws IOException {
		LogUtils.d(TAG, "initiateConnection");
		if (socketChannel != null && socketChannel.isConnectionPending()) {
			LogUtils.d(TAG, "socketChannel.isConnectionPending,ignore try to connection RemoteServer");
			return;
		}
		if (socketChannel != null && socketChannel.isOpen()) {
			socketChannel.close();
		}
		// 这里使用非阻塞方式来实现连接服务器
		socketChannel = SocketChannel.open();
		socketChannel.configureBlocking(false);
		socketChannel.connect(remoteServerAddress);

		synchronized (pendingChanges) {
			// type 1: register the channel
			pendingChanges.add(new ChangeRequest(socketChannel, 1, SelectionKey.OP_CONNECT));
		}

	}

	/**
	 * Called for a connectable key; on success hands the channel to the observer, then switches
	 * the key to reading.
	 */
	private void finishConnection(SelectionKey key) {
		LogUtils.d(TAG, "finishConnection");
		SocketChannel connectionSocketChannel = (SocketChannel) key.channel();
		try {
			if(connectionSocketChannel.finishConnect()){
				mConnectionObserver.onConnected(connectionSocketChannel);
			} else {
				mConnectionObserver.onDisconnected();
			}
		} catch (IOException e) {
			LogUtils.e(TAG, e.getMessage(), e);
			// A failed connect cancels the key and returns before the interest change, which would
			// throw on a cancelled key.
			key.cancel();
			mConnectionObserver.onDisconnected();
			return;
		}
		key.interestOps(SelectionKey.OP_READ);
	}

	/**
	 * Callable from any thread: the wakeup makes the loop apply the OP_WRITE change now instead of
	 * waiting out the one-second select.
	 */
	public void send(SocketChannel sendSocketChannel, Message message) {
		LogUtils.d(TAG, "send : message = " + message.toString());
		synchronized (pendingChanges) {
			// type 2: change the interest ops
			pendingChanges.add(new ChangeRequest(sendSocketChannel, 2, SelectionKey.OP_WRITE));
			synchronized (pendingData) {
				List<Message> queue = pendingData.get(sendSocketChannel);
				if (queue == null) {
					queue = new ArrayList<Message>();
					pendingData.put(sendSocketChannel, queue);
				}
				queue.add(message);
			}
		}
		this.selector.wakeup();
	}

	@Override
	public void run() {
		LogUtils.d(TAG, "begin select run  loop");
		try {
			while (true) {
				LogUtils.d(TAG, "NetConnection loop once go "+ Thread.currentThread().toString());
				// Changes are applied here, on the loop thread, because registering with a
				// selector from another thread can block while a select is in progress.
				synchronized (this.pendingChanges) {
					Iterator<ChangeRequest> changes = this.pendingChanges.iterator();
					while (changes.hasNext()) {
						ChangeRequest change = changes.next();
						switch (change.type) {
						case 2:
							SelectionKey key = change.socket.keyFor(selector);
							if (key != null) {
								key.interestOps(change.ops);
							}
							// falls through to register as well
						case 1:
							change.socket.register(selector, change.ops);
							break;
						}
					}
					this.pendingChanges.clear();
				}
				// Checked after applying changes so a stop or a closed selector ends the loop
				// before the next select.
				if (Thread.currentThread().isInterrupted() || selector == null) {
					LogUtils.d(TAG, "Thread.currentThread().isInterrupted()");
					return;
				}
				// 阻塞等待通道准备好 多减少TimeEvent消耗资源
				int n = selector.select(DEFAULT_SELECT_TIMEOUT);
				
				//在这里处理确认消息的超时事件
				proccessTimeEvent();
				
				// select waited at most 1000 ms, so a 0 here (timeout, wakeup or interrupt) still
				// let the time-out check above run about once a second when idle.
				if (n == 0) {
					continue;
				}
				Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
				while (selectedKeys.hasNext()) {
					SelectionKey key = selectedKeys.next();
					selectedKeys.remove();
					if (!key.isValid()) {
						LogUtils.d(TAG, "key is not valid");
						continue;
					}
					if (key.isConnectable()) {
						finishConnection(key);
					} else if (key.isReadable()) {
						read(key);
					} else if (key.isWritable()) {
						write(key);
					}
				}
			}
		} catch (ClosedChannelException e) {
			LogUtils.e(TAG, e.getMessage(), e);
		} catch (InterruptedIOException e) {
			LogUtils.e(TAG, e.getMessage(), e);
			// Sets the interrupt flag again, which the finally block reads.
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			LogUtils.e(TAG, e.getLocalizedMessage(), e);
		} catch (Exception e) {
			LogUtils.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			LogUtils.d(TAG, "run finally before connectionClosed");
			synchronized (this) {
				// A loop that stop cancelled and a later start replaced leaves that start's
				// channel, selector and time-outs alone, and reports nothing.
				if (mFuture != null && Thread.currentThread().isInterrupted()) {
					return;
				}
				// Cleanup runs under the instance lock that start and stop also hold, so they
				// cannot interleave with it.
				removeAllTimeEvent();
				connectionClosed();
			}
			mConnectionObserver.onDisconnected();
		}
	}

	private void removeAllTimeEvent() {
		LogUtils.d(TAG, "removeAllTimeEvent");
		synchronized (mResponseTimeOutEventPriorityQueue) {
			mResponseTimeOutEventPriorityQueue.clear();
		}
	}

	/**
	 * Reads until the channel returns 0 (nothing more for now, or buffer full) or -1 (end of
	 * stream), summing positive counts; reads of 300, 200, then 0 give readNum 500.
	 */
	private void read(SelectionKey key) throws IOException {
		LogUtils.d(TAG, "receive data " + toString() + " " + Thread.currentThread().toString());
		SocketChannel recvSocketChannel = (SocketChannel) key.channel();
		readBuffer.clear();
		int readNum = 0;
		int receive = 0;
		try {
			do {
				receive = recvSocketChannel.read(readBuffer);
				if (receive != 0 && receive != -1) {
					readNum += receive;
				}
			} while (receive > 0);
		} catch (IOException e) {
			// Gracefully shut down the channel; the error ends the loop, whose finally reports it
			key.cancel();
			recvSocketChannel.close();
			throw e;
		}
		// Bytes that came with the end of stream are parsed before the channel is closed.
		if (readNum > 0) {
			handleResponse(readBuffer, readNum);
		}
		// End of stream closes the channel and throws, which ends the loop so its finally reports
		// the disconnect.
		if (receive == -1) {
			// Gracefully shut down the channel
			key.channel().close();
			key.cancel();
			throw new EOFException("closed by the server");
		}
	}

	private void handleResponse(ByteBuffer buffer, int num) {
		LogUtils.d(TAG, String.format("handleResponse read num:%d", num));
		List<Message> msgs = mResponseParser.parserMessage(buffer, num);
		mConnectionObserver.onMessageRawRecv(msgs);
	}

	/**
	 * Sends queued messages in order from the head; a message is removed and reported finished
	 * only once its buffer is fully written.
	 */
	private void write(SelectionKey key) throws IOException {
		LogUtils.d(TAG, "write");
		SocketChannel socketChannel = (SocketChannel) key.channel();
		synchronized (pendingData) {
			List<Message> queue = pendingData.get(socketChannel);
			// Write until there's not more data ...
			while (queue != null && !queue.isEmpty()) {
				Message sendMessage = queue.get(0);
				ByteBuffer buf = sendMessage.toByteBuffer();
				try {
					socketChannel.write(buf);
				} catch (IOException e) {
					LogUtils.e(TAG, e.getLocalizedMessage(), e);
					key.cancel();
					if (socketChannel != null) {
						socketChannel.close();
					}
					throw e;
				}

				// A partial write leaves the message at the head and the key interested in
				// OP_WRITE, so the loop calls write again when the socket is writable.
				if (buf.remaining() > 0) {
					// ... or the socket's buffer fills up
					LogUtils.d(TAG, "write buffer.remaining() > 0");
					break;
				} else {
					mConnectionObserver.onMessageSendFinished(sendMessage,true);
				}
				queue.remove(0);
			}

			// Only an empty queue drops OP_WRITE; keeping it with no data would make select report
			// writable on every pass.
			if (queue == null || queue.isEmpty()) {
				key.interestOps(SelectionKey.OP_READ);
			}
		}
	}

	/**
	 * Synchronized and logging any exception, so both start's failure path and the loop's finally
	 * can call it; nulling the fields lets start open a new selector.
	 */
	private synchronized void connectionClosed() {
		LogUtils.d(TAG, "connectionClosed");
		try {
			if (socketChannel != null) {
				LogUtils.d(TAG, "connectionClosed socketChannel close");
				socketChannel.close();
				socketChannel = null;
			}
			if (selector != null && selector.isOpen()) {
				selector.close();
				selector = null;
				LogUtils.d(TAG, "selector close()");
			}
			if (!pendingChanges.isEmpty()) {
				LogUtils.d(TAG, "connectionClosed pendingChanges.clear");
				pendingChanges.clear();
			}
			mResponseParser.clearBuffer();
		} catch (Exception ex) {
			LogUtils.e(TAG, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Scans every pending event and, for each whose timeoutStamp is past, fires its callback with
	 * true at most once and removes it; an event added at 100000 ms with delay 5000 fires on the
	 * first pass after 105000, on the loop thread while the queue lock is held.
	 */
	private void proccessTimeEvent() {
		synchronized (mResponseTimeOutEventPriorityQueue) {
			long currentTime = System.currentTimeMillis();
			Iterator<ResponseTimeOutEvent> iterator = mResponseTimeOutEventPriorityQueue.iterator();
			while(iterator.hasNext()){
				ResponseTimeOutEvent timeOutEvent = iterator.next();
				if(timeOutEvent.timeoutStamp < currentTime){
					LogUtils.d(TAG, String.format("proccessTimeEvent eventId:%s,timeOutEvent.callback timeoutStamp:%s", timeOutEvent.eventId,timeOutEvent.timeoutStamp));
					if(timeOutEvent.callback!=null&&!timeOutEvent.isCalled){
						timeOutEvent.callback.onEvent(timeOutEvent.eventId,true);
						timeOutEvent.isCalled = true;
					}
					iterator.remove();
				}
			}
		}
	}

	@Override
	public void addResponseTimeOutEvent(ResponseTimeOutEvent timeEvent) {
		synchronized (mResponseTimeOutEventPriorityQueue) {
			LogUtils.d(TAG, String.format("addTimeEvent TimeEvent eventId:%s,delayTime:%d", timeEvent.eventId,timeEvent.delayTime));
			// The expiry is absolute, so the delay counts from this call.
			timeEvent.timeoutStamp = System.currentTimeMillis() + timeEvent.delayTime;
			mResponseTimeOutEventPriorityQueue.add(timeEvent);
		}
	}

	@Override
	public void removeResponseTimeOutEvent(String eventId) {
		synchronized (mResponseTimeOutEventPriorityQueue) {
			LogUtils.d(TAG,"removeResponseTimeOutEvent: eventId:"+ eventId);
			Iterator<ResponseTimeOutEvent> iterator = mResponseTimeOutEventPriorityQueue.iterator();
			while(iterator.hasNext()){
				ResponseTimeOutEvent timeEvent = iterator.next();
				// Every matching entry is removed, so duplicate ids all go; an unknown id leaves
				// the queue unchanged.
				if(timeEvent.eventId.equals(eventId)){
					iterator.remove();
				}
			}
		}
	}

	@Override
	public void removeResponseTimeOutEvent(Message message) {
		String responseTimeOutEventId = ResponseTimeOutEvent.getEventIdByResponse(message);
		removeResponseTimeOutEvent(responseTimeOutEventId);
	}

	@Override
	public void removeAllTimeOutEvent() {
		synchronized (mResponseTimeOutEventPriorityQueue) {
			LogUtils.d(TAG,"removeAllTimeOutEvent");
			mResponseTimeOutEventPriorityQueue.clear();
		}
	}

}
