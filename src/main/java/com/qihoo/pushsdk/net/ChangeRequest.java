package com.qihoo.pushsdk.net;

import java.nio.channels.SocketChannel;

/**
 * A selector change queued for the loop thread: type 1 registers the channel, type 2 changes its
 * interest ops.
 */
public class ChangeRequest {

    public SocketChannel socket;
    public int type;
    public int ops;

    public ChangeRequest(SocketChannel socket, int type, int ops) {
        this.socket = socket;
        this.type = type;
        this.ops = ops;
    }
}
