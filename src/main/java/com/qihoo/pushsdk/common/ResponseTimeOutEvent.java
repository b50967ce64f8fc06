package com.qihoo.pushsdk.common;

import com.qihoo.pushsdk.message.Message;

/**
 * A request waiting for its answer. The queues that hold it order it by its time-out (natural
 * order, earliest first).
 */
public class ResponseTimeOutEvent implements Comparable<ResponseTimeOutEvent> {

    /** Id of the connect time-out; no request op code gives it. */
    public static int EVENT_CONNECTION_TIME_OUT = -1;

    public String eventId;
    public long delayTime;
    /** Set when the event is added to a queue: the time it fires. */
    public long timeoutStamp;
    public ResponseTimeOutEventCallBack callback;
    public boolean isCalled;

    public interface ResponseTimeOutEventCallBack {
        void onEvent(String eventId, boolean isTimeOut);
    }

    public ResponseTimeOutEvent(String eventId, long delay, ResponseTimeOutEventCallBack callback) {
        this.eventId = eventId;
        this.delayTime = delay;
        this.callback = callback;
    }

    public ResponseTimeOutEvent(Message request, long delay, ResponseTimeOutEventCallBack callback) {
        this(eventId(request.getOpCode(), request), delay, callback);
    }

    /**
     * The id of the request a response answers: pong answers ping, bind ack answers bind, unbind
     * ack answers unbind, each for the same appId.
     */
    public static String getEventIdByResponse(Message response) {
        short op = response.getOpCode();
        if (op == Message.OP_PONG) {
            op = Message.OP_PING;
        } else if (op == Message.OP_BIND_ACK) {
            op = Message.OP_BIND;
        } else if (op == Message.OP_UNBIND_ACK) {
            op = Message.OP_UNBIND;
        }
        return eventId(op, response);
    }

    private static String eventId(short requestOp, Message message) {
        String appId = message.getPropery("appId");
        return requestOp + "_" + (appId == null ? "" : appId);
    }

    @Override
    public int compareTo(ResponseTimeOutEvent other) {
        return Long.compare(timeoutStamp, other.timeoutStamp);
    }
}
