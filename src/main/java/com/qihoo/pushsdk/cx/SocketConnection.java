/*
 * Runs one non-blocking TCP connection to a push server on a selector loop, and reports connection
 * state, parsed messages and send completion to a ConnectionObserver. start opens the selector and
 * channel and hands this object to a thread pool as the loop; stop clears the observer and
 * interrupts that loop. Callers queue outgoing messages through send, while channel registration
 * and interest changes wait in pendingChanges, because the selector's keys are only touched on the
 * loop thread. After each select, which waits at most a second, the loop fires expired response
 * time-out events. When the loop ends, unless a newer start superseded it, it closes the channel
 * and selector and drops those events.
 */
package com.qihoo.pushsdk.cx;

import com.qihoo.pushsdk.common.ResponseTimeOutEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEventManager;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.net.ChangeRequest;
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

public class SocketConnection implements ResponseTimeOutEventManager, Runnable {

    private static final String TAG = "SocketConnection";

    /**
     * Upper bound in milliseconds on one select call, and so on how late an expired time-out event
     * can be noticed while the connection is idle.
     */
    private static final long DEFAULT_SELECT_TIMEOUT = 1000;

    /**
     * Each start submits a fresh loop task here; a cancelled loop ends on its own thread.
     */
    private final ExecutorService mExecuteorService = Executors.newCachedThreadPool();
    /**
     * Handle of the current loop task; the loop's finally block checks whether it is still
     * non-null.
     */
    private Future<?> mFuture = null;

    /**
     * One 1,048,576-byte buffer reused by every read on the loop thread, cleared before each use.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(1024 * 1024);
    private Selector selector;

    /**
     * Registration and interest-op changes requested from other threads, applied by the loop
     * before each select under this list's own lock.
     */
    private final List<ChangeRequest> pendingChanges = new LinkedList<ChangeRequest>();
    /**
     * Outgoing messages per channel, in send order; the head of a list is the message being
     * written.
     */
    private Map<SocketChannel, List<Message>> pendingData = new HashMap<SocketChannel, List<Message>>();

    private PushStackParser<Message> mResponseParser;
    private ConnectionObserver mConnectionObserver;
    private SocketChannel socketChannel;

    public SocketConnection(ConnectionObserver listener, PushStackParser responseParser) {
        mConnectionObserver = listener;
        mResponseParser = responseParser;
    }

    /**
     * Ordering meant for the time-out queue; proccessTimeEvent scans every queued event, so expiry
     * does not depend on this order.
     */
    private static Comparator<ResponseTimeOutEvent> responseTimeQueueComparator = new Comparator<ResponseTimeOutEvent>() {
        @Override
        public int compare(ResponseTimeOutEvent left, ResponseTimeOutEvent right) {
            // Returns 1 when left's stamp is at or before right's (stamps 100 and 200 give 1) and
            // -1 otherwise, never 0.
            return ((left.timeoutStamp - right.timeoutStamp) <= 0) ? 1 : -1;
        }
    };

    private final PriorityQueue<ResponseTimeOutEvent> mResponseTimeOutEventPriorityQueue = new PriorityQueue<ResponseTimeOutEvent>() {
        @Override
        public Comparator comparator() {
            return responseTimeQueueComparator;
        }
    };

    /**
     * Synchronized with stop and connectionClosed, so a restart and the loop's cleanup do not
     * interleave.
     */
    public synchronized void start(SocketAddress address) throws IOException {
        LogUtils.d(TAG, "startNetworkLoop");
        if (selector == null) {
            LogUtils.d(TAG, "Selector.open");
            selector = Selector.open();
        }

        // A failed connect closes whatever channel and selector exist and reports a disconnect
        // without starting a loop.
        try {
            initiateConnection(address);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            connectionClosed();

            if (mConnectionObserver != null) {
                mConnectionObserver.onDisconnected();
            }
            return;
        }

        // Cancelling with interruption ends any previous loop; that loop sees mFuture still set
        // and skips cleanup, so it leaves the new channel and selector alone.
        if (mFuture != null) {
            mFuture.cancel(true);
        }

        // The new loop's first pass applies the registration queued by initiateConnection before
        // it selects.
        mFuture = mExecuteorService.submit(this);

        if (mFuture == null) {
            LogUtils.d(TAG, "startPush but mFuture == null!!! ");
        }
    }

    public synchronized void stop() {
        LogUtils.d(TAG, "stopNetworkLoop ");
        // Cleared first so that the loop's finally block and any later callbacks report nothing.
        mConnectionObserver = null;
        // mFuture is set to null, so the interrupted loop's finally block still closes the channel
        // and selector.
        if (null != mFuture) {
            LogUtils.d(TAG, "mFuture!=null");
            mFuture.cancel(true);
            LogUtils.d(TAG, "mFuture.cancel(true)");
            mFuture = null;
        }
    }

    /**
     * 通过socketChannel进行tcp连接
     */
    private void initiateConnection(SocketAddress address) throws IOException {
        LogUtils.d(TAG, "initiateConnection");
        // 如果SocketChannel正在连接远程IP地址或正在进行三次握手则拒绝再次连接
        if (socketChannel != null && socketChannel.isConnectionPending()) {
            LogUtils.d(TAG, "socketChannel.isConnectionPending,ignore try to connection RemoteServer");
            return;
        } else if (socketChannel != null && socketChannel.isOpen()) {
            socketChannel.close();
        }

        // A fresh channel per attempt; the previous one was closed above unless it was still
        // connecting.
        socketChannel = SocketChannel.open();
        socketChannel.configureBlocking(false);

        // Non-blocking connect returns true only when the connection is established at once;
        // otherwise it completes in finishConnection.
        boolean connected = socketChannel.connect(address);
        synchronized (pendingChanges) {
            // type 1: register the channel with the selector; a connect established at once (as on
            // loopback) is never selected as OP_CONNECT, so it waits for reads and is reported here
            pendingChanges.add(new ChangeRequest(socketChannel, 1,
                    connected ? SelectionKey.OP_READ : SelectionKey.OP_CONNECT));
        }
        // Reported on the caller's thread while start holds this object's lock.
        if (connected && mConnectionObserver != null) {
            mConnectionObserver.onConnected(socketChannel);
        }
    }

    /**
     * Establish TCP connection
     */
    private void finishConnection(SelectionKey key) {
        // Runs on the loop thread when the key is selected as connectable.
        LogUtils.d(TAG, "finishConnection");
        SocketChannel socketChannel = (SocketChannel) key.channel();
        boolean connected;
        try {
            // A failure here cancels the key and reports a disconnect, but the loop itself keeps
            // running.
            connected = socketChannel.finishConnect();
            if (mConnectionObserver != null) {
                if (connected) {
                    mConnectionObserver.onConnected(socketChannel);
                } else {
                    mConnectionObserver.onDisconnected();
                }
            }

        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage(), e);
            key.cancel();

            if (mConnectionObserver != null) {
                mConnectionObserver.onDisconnected();
            }
            return;
        }
        // Write interest lets messages queued before the connection finished go out on the next
        // pass; write switches back to read interest once the queue empties.
        key.interestOps(SelectionKey.OP_WRITE);

    }

    /**
     * Can be called from any thread; with no selector open the message is dropped silently.
     */
    public void send(SocketChannel channel, Message data) {
        LogUtils.d(TAG, "send : message = " + data.toString());
        if (selector == null) {
            return;
        }

        // Lock order is pendingChanges then pendingData; write takes only pendingData, so the two
        // cannot deadlock.
        synchronized (pendingChanges) {
            // type 2: change the interest ops of the channel
            pendingChanges.add(new ChangeRequest(channel, 2, SelectionKey.OP_WRITE));

            synchronized (pendingData) {
                List<Message> queue = pendingData.get(channel);
                if (queue == null) {
                    queue = new ArrayList<Message>();
                    pendingData.put(channel, queue);
                }
                queue.add(data);
            }
        }
        // Wakes a blocked select so that the loop applies the write-interest change without
        // waiting up to a second.
        selector.wakeup();
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "begin select run  loop");
        try {
            while (true) {
                LogUtils.d(TAG, "NetConnection loop once go " + Thread.currentThread().toString() + " " + toString() + " 0 a");

                // Registering while another thread blocks in select can block, so all
                // registrations happen here before select.
                synchronized (pendingChanges) {
                    Iterator<ChangeRequest> changes = pendingChanges.iterator();
                    while (changes.hasNext()) {
                        ChangeRequest change = changes.next();
                        // Type 2 falls through into type 1: register on a channel already
                        // registered with this selector only replaces its interest set, and on one
                        // not yet registered it registers it. A closed channel makes register
                        // throw ClosedChannelException, which ends the loop.
                        switch (change.type) {
                            case 2:
                                SelectionKey key = change.socket.keyFor(selector);
                                if ( key != null ) {
                                    key.interestOps(change.ops);
                                }
                            case 1:
                                change.socket.register(selector, change.ops);
                                break;
                        }
                    }
                    pendingChanges.clear();
                }

                // Interrupting a thread blocked in select makes select return with the flag still
                // set, so a cancelled loop stops here on its next pass.
                if (Thread.currentThread().isInterrupted() || selector == null) {
                    LogUtils.d(TAG, "Thread.currentThread().isInterrupted()");
                    break;
                }

                int num = selector.select(DEFAULT_SELECT_TIMEOUT);
                //检测到期超时事件
                proccessTimeEvent();
                // Zero ready keys still runs the time-out check above, so events expire even on an
                // idle connection.
                if (num == 0) {
                    continue;
                }
                Iterator<SelectionKey> keyIterator = selector.selectedKeys().iterator();
                while (keyIterator.hasNext()) {
                    SelectionKey key = keyIterator.next();
                    // Removed by hand because the selector never clears its selected-key set.
                    keyIterator.remove();

                    if (!key.isValid()) {
                        LogUtils.d(TAG, "key is not valid");
                        continue;
                    }

                    // One operation per key per pass; a key that is both readable and writable is
                    // read first and written on a later pass.
                    if (key.isConnectable()) {
                        finishConnection(key);
                    } else if (key.isReadable()) {
                        read(key);
                    } else if (key.isWritable()) {
                        write(key);
                    }
                }
            }
        } catch (final ClosedChannelException e) {
            LogUtils.e(TAG, e.getMessage(), e);
        } catch (final InterruptedIOException e) {
            // Restores the interrupt flag so that the check in finally treats this loop as
            // cancelled.
            LogUtils.e(TAG, e.getMessage(), e);
            Thread.currentThread().interrupt();
        } catch (final IOException e) {
            LogUtils.e(TAG, e.getLocalizedMessage(), e);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getLocalizedMessage(), e);
        } finally {
            LogUtils.d(TAG, "run finally before connectionClosed");
            // Locked so that a concurrent start cannot replace mFuture or the channel between the
            // check and the cleanup.
            synchronized (this) {
                // A loop that a later start cancelled leaves that start's channel, selector and
                // time-outs alone, and reports nothing.
                if (mFuture != null && Thread.currentThread().isInterrupted()) {
                    return;
                }
                removeAllTimeEvent();
                connectionClosed();
            }

            // After stop this is null, so a stopped connection reports no disconnect.
            if (mConnectionObserver != null) {
                mConnectionObserver.onDisconnected();
            } else {
                LogUtils.d(TAG, "run finally and is stoped");
            }
        }
    }

    /**
     * 删除所有超时事件
     */
    private void removeAllTimeEvent() {
        LogUtils.d(TAG, "removeAllTimeEvent");
        synchronized (mResponseTimeOutEventPriorityQueue) {
            mResponseTimeOutEventPriorityQueue.clear();
        }
    }

    /**
     * Throws to end the loop on a read error or end of stream; the loop's finally then reports the
     * disconnect.
     */
    private void read(SelectionKey key) throws IOException {
        LogUtils.d(TAG, "receive data " + toString() + " " + Thread.currentThread().toString());
        SocketChannel socketChannel = (SocketChannel) key.channel();

        // clear resets position and limit only; bytes from the previous read are overwritten, and
        // the count passed on limits what is parsed.
        readBuffer.clear();
        int numRead= 0;
        int read;

        try {
            // Drains the channel until no more data is available or end of stream is reached. If
            // the 1,048,576-byte buffer fills, read returns 0 and the rest is taken on the next
            // readable event. The final -1 is not counted.
            do{
                read = socketChannel.read(readBuffer);
                if (read > 0) numRead += read;
            } while (read != 0 && read != -1);
        } catch (IOException e) {
            // On a read error the channel is closed and the error ends the loop, whose finally
            // tells the observer.
            key.cancel();
            socketChannel.close();
            throw e;
        }

        // Bytes that came with the end of stream are parsed before the channel is closed.
        if (numRead > 0) {
            handleResponse(readBuffer, numRead);
        }
        // read is -1 here only when the loop ended at end of stream; 0 means the data ran out or
        // the buffer filled.
        if (read == -1) {
            key.channel().close();
            key.cancel();
            throw new EOFException("closed by the server");
        }
    }

    /**
     * The parser gets the whole buffer plus the number of valid bytes; the buffer is not flipped
     * first.
     */
    private void handleResponse(ByteBuffer buffer, int size) {
        LogUtils.d(TAG, String.format("handleResponse read num:%d", size));
        // Runs on the loop thread, so a slow observer delays every other channel event and
        // time-out check.
        List<Message> responseMsgList = mResponseParser.parserMessage(buffer, size);
        if (mConnectionObserver != null) {
            mConnectionObserver.onMessageRawRecv(responseMsgList);
        }
    }

    /**
     * Writes queued messages in order until one is only partly sent or the queue is empty.
     */
    private void write(SelectionKey key) throws IOException {
        LogUtils.d(TAG, "write");
        SocketChannel socketChannel = (SocketChannel) key.channel();
        // Holds pendingData for the whole pass, so send blocks while a pass is writing.
        synchronized (pendingData) {
            List<Message> queue = pendingData.get(socketChannel);

            while (queue != null && !queue.isEmpty()) {
                Message data = queue.get(0);

                // The message is serialized again each time it reaches the head of the queue.
                ByteBuffer buffer = data.toByteBuffer();
                try {
                    socketChannel.write(buffer);
                } catch (IOException e) {
                    LogUtils.e(TAG, e.getLocalizedMessage(), e );
                    key.cancel();
                    if (socketChannel != null) {
                        socketChannel.close();
                    }
                    throw e;
                }

                // 判断是否将buffer数据发送完.
                if (buffer.remaining() > 0) {
                    // Stops with the message still at the head and write interest still set, so
                    // the next writable event continues.
                    LogUtils.d(TAG, "write buffer.remaining() > 0");
                    break;
                } else {
                    if (mConnectionObserver != null) {
                        mConnectionObserver.onMessageSendFinished(data, true);
                    }
                }

                // Removed only after completion is reported; a partly sent message never reaches
                // this line.
                queue.remove(0);
            }

            // With nothing left, interest returns to read so that the selector stops reporting an
            // always-writable socket.
            if (queue == null || queue.isEmpty()) {
                key.interestOps(SelectionKey.OP_READ);
            }
        }
    }


    /**
     * Also called from start after a failed connect; nulling both fields is how send and the loop
     * notice that the connection is gone.
     */
    private synchronized void connectionClosed() {
        LogUtils.d(TAG, "connectionClosed");
        try {
            if (null != socketChannel) {
                LogUtils.d(TAG, "connectionClosed socketChannel close");
                socketChannel.close();
                socketChannel = null;
            }

            // Closing the selector also cancels every key registered with it.
            if (null != selector && selector.isOpen()) {
                selector.close();
                selector = null;
                LogUtils.d(TAG, "selector close()");
            }

            if (!pendingChanges.isEmpty()) {
                LogUtils.d(TAG, "connectionClosed pendingChanges.clear");
                pendingChanges.clear();
            }

            // Drops any partly parsed bytes so that a later connection starts from an empty parser
            // state.
            mResponseParser.clearBuffer();

        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Runs on the loop thread after each select. An event added at 5,000 ms with delay 3,000 has
     * stamp 8,000 and fires on the first pass that reads a clock above 8,000.
     */
    private void proccessTimeEvent() {
        synchronized (mResponseTimeOutEventPriorityQueue) {
            long currentTime = System.currentTimeMillis();
            Iterator<ResponseTimeOutEvent> iterator = mResponseTimeOutEventPriorityQueue.iterator();
            while (iterator.hasNext()) {
                ResponseTimeOutEvent timeOutEvent = iterator.next();
                // Strictly earlier than now, so an event whose stamp equals the current time waits
                // for the next pass.
                if (timeOutEvent.timeoutStamp < currentTime) {
                    LogUtils.d(TAG, String.format("proccessTimeEvent eventId:%s,timeOutEvent.callback timeoutStamp:%s", timeOutEvent.eventId, timeOutEvent.timeoutStamp));
                    // The callback runs while the queue lock is held, and isCalled keeps an event
                    // from being reported twice.
                    if (timeOutEvent.callback != null && !timeOutEvent.isCalled) {
                        timeOutEvent.callback.onEvent(timeOutEvent.eventId, true);
                        timeOutEvent.isCalled = true;
                    }
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Called from any thread; events are never merged, so several events may share one eventId.
     */
    @Override
    public void addResponseTimeOutEvent(ResponseTimeOutEvent responseTimeOutEvent) {
        synchronized (mResponseTimeOutEventPriorityQueue) {
            LogUtils.d(TAG, String.format("addTimeEvent TimeEvent eventId:%s,delayTime:%d", responseTimeOutEvent.eventId, responseTimeOutEvent.delayTime));
            // Stamp is absolute wall-clock time: adding at 10,000 with delay 5,000 gives 15,000.
            responseTimeOutEvent.timeoutStamp = System.currentTimeMillis() + responseTimeOutEvent.delayTime;
            mResponseTimeOutEventPriorityQueue.add(responseTimeOutEvent);
        }
    }

    /**
     * Removes every queued event with this id, and does nothing when none matches.
     */
    @Override
    public void removeResponseTimeOutEvent(String eventId) {
        synchronized (mResponseTimeOutEventPriorityQueue) {
            LogUtils.d(TAG, "removeResponseTimeOutEvent: eventId:" + eventId);
            Iterator<ResponseTimeOutEvent> iterator = mResponseTimeOutEventPriorityQueue.iterator();
            while (iterator.hasNext()) {
                ResponseTimeOutEvent timeOutEvent = iterator.next();
                // Compared with equals on the queued event's id, so that id must not be null.
                if (timeOutEvent.eventId.equals(eventId)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void removeResponseTimeOutEvent(Message response) {
        // Derives the event id from the response with the same helper used elsewhere, then removes
        // by id.
        String eventId = ResponseTimeOutEvent.getEventIdByResponse(response);
        removeResponseTimeOutEvent(eventId);
    }

    /**
     * Same effect as removeAllTimeEvent, but exposed through the time-out manager interface.
     */
    @Override
    public void removeAllTimeOutEvent() {
        synchronized (mResponseTimeOutEventPriorityQueue) {
            LogUtils.d(TAG, "removeAllTimeOutEvent");
            mResponseTimeOutEventPriorityQueue.clear();
        }
    }
}
