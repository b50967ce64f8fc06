/*
 * Adapts connection callbacks to a PushStack. Connect and disconnect pass straight through, each
 * received frame is routed by its op code to the matching stack handler, and each finished send is
 * routed the same way along with its success flag. The stack is the only state kept.
 */
package com.qihoo.pushsdk.imp;

import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.stack.ConnectionObserver;
import com.qihoo.pushsdk.stack.PushStack;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * Sorts what the connection reports by op code and hands it to the stack.
 */
public class StackProccessor implements ConnectionObserver {

    private static final String TAG = "StackProccessor";

    private final PushStack<Message> mStack;

    public StackProccessor(PushStack<Message> stack) {
        mStack = stack;
    }

    @Override
    public void onConnected(SocketChannel socketChannel) {
        mStack.onConnected(socketChannel);
    }

    @Override
    public void onDisconnected() {
        mStack.onDisconnected();
    }

    @Override
    public void onMessageRawRecv(List<Message> messages) {
        // A null batch is ignored, and an empty one loops zero times.
        if (messages == null) {
            return;
        }
        // Frames are handled one at a time in list order, so a bind ack earlier in a batch reaches
        // the stack before a later push frame.
        for (Message message : messages) {
            switch (message.getOpCode()) {
                case Message.OP_PONG:
                    mStack.onRecvPong(message);
                    break;
                case Message.OP_BIND_ACK:
                    mStack.onRecvBindAck(message);
                    break;
                case Message.OP_UNBIND_ACK:
                    mStack.onRecvUnbindAck(message);
                    break;
                case Message.OP_PUSH:
                    mStack.onRecvMessage(message);
                    break;
                // Ping, bind, unbind and push-ack op codes are frames the client sends, so
                // receiving one here only logs it.
                default:
                    LogUtils.d(TAG, "onMessageRawRecv unknown " + message);
                    break;
            }
        }
    }

    @Override
    public void onMessageSendFinished(Message message, boolean result) {
        // Send results are routed only for the four frame kinds that MessageBuilder creates; any
        // other op code falls to the default and is dropped without logging.
        switch (message.getOpCode()) {
            case Message.OP_PING:
                mStack.onSendPing(message, result);
                break;
            case Message.OP_BIND:
                mStack.onSendBind(message, result);
                break;
            case Message.OP_UNBIND:
                mStack.onSendUnBind(message, result);
                break;
            case Message.OP_PUSH_ACK:
                mStack.onSenddMsgAck(message, result);
                break;
            default:
                break;
        }
    }
}
