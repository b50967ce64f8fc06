/*
 * Declares the callbacks a push stack receives: the link coming up or going down, one handler for
 * each kind of received frame, one for each kind of finished send along with its success flag, and
 * sendMessage for sending a frame with a delay, a response-timeout event and an exception event.
 */
package com.qihoo.pushsdk.stack;

import com.qihoo.pushsdk.common.ExceptionEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEvent;

import java.nio.channels.SocketChannel;

/**
 * A push stack: the connection events and frames, sorted by kind.
 */
public interface PushStack<T> {

    void onConnected(SocketChannel socketChannel);

    void onDisconnected();

    void onRecvPong(T message);

    void onRecvBindAck(T message);

    void onRecvUnbindAck(T message);

    void onRecvMessage(T message);

    void onSendPing(T message, boolean result);

    void onSendBind(T message, boolean result);

    void onSenddMsgAck(T message, boolean result);

    void onSendUnBind(T message, boolean result);

    void sendMessage(T message, long delay, ResponseTimeOutEvent responseTimeOutEvent, ExceptionEvent exceptionEvent);
}
