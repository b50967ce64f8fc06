package com.qihoo.pushsdk.cx;

import com.qihoo.pushsdk.common.ResponseTimeOutEvent;
import com.qihoo.pushsdk.imp.PushStackParserImp;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageData;
import com.qihoo.pushsdk.stack.ConnectionObserver;

import org.junit.After;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The client's connection on loopback: connect, frames read up to the end of the stream, time-outs. */
public class SocketConnectionTest {

    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final CountDownLatch connected = new CountDownLatch(1);
    private ServerSocket server;
    private SocketConnection connection;

    private final ConnectionObserver observer = new ConnectionObserver() {
        @Override
        public void onConnected(SocketChannel socketChannel) {
            seen.add("connected");
            connected.countDown();
        }

        @Override
        public void onDisconnected() {
            seen.add("disconnected");
        }

        @Override
        public void onMessageRawRecv(List<Message> messages) {
            for (Message m : messages) {
                seen.add(m.getMessageDatas().isEmpty() ? "op" + m.getOpCode() : m.getMessageDatas().get(0).getBody());
            }
        }

        @Override
        public void onMessageSendFinished(Message message, boolean result) {
        }
    };

    @After
    public void tearDown() throws Exception {
        if (connection != null) connection.stop();
        if (server != null) server.close();
        // the loop ends within one pass after stop; the parser's buffer is one for the whole process
        Thread.sleep(500);
    }

    private InetSocketAddress listen() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        return new InetSocketAddress("127.0.0.1", server.getLocalPort());
    }

    private static byte[] push(long id, String body) {
        Message m = new Message(Message.VERSION, Message.OP_PUSH);
        m.addProperty("ack", String.valueOf(id));
        m.addMessageData(new MessageData(id, 60009, body.getBytes(StandardCharsets.UTF_8)));
        ByteBuffer b = m.toByteBuffer();
        byte[] out = new byte[b.remaining()];
        b.get(out);
        return out;
    }

    @Test
    public void loopbackConnectIsReportedAndFramesUpToTheEndOfStreamAreReadOnce() throws Exception {
        InetSocketAddress address = listen();
        new PushStackParserImp().clearBuffer();
        connection = new SocketConnection(observer, new PushStackParserImp());
        connection.start(address);
        try (Socket peer = server.accept()) {
            assertTrue("connect reported", connected.await(5, TimeUnit.SECONDS));
            OutputStream out = peer.getOutputStream();
            byte[] first = push(1, "report 1");
            // a frame in two pieces, then a whole one with the end of the stream
            out.write(first, 0, 9);
            out.flush();
            Thread.sleep(300);
            out.write(first, 9, first.length - 9);
            out.write(push(2, "report 2"));
            out.flush();
        }
        for (int i = 0; i < 50 && seen.size() < 3; i++) Thread.sleep(100);
        Thread.sleep(300);
        assertEquals("[connected, report 1, report 2]", seen.toString());
    }

    @Test
    public void timeOutsFireOnceUnlessTheirAnswerCame() throws Exception {
        InetSocketAddress address = listen();
        connection = new SocketConnection(observer, new PushStackParserImp());
        connection.start(address);
        try (Socket peer = server.accept()) {
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            Message ping = new Message(Message.VERSION, Message.OP_PING);
            Message bind = new Message(Message.VERSION, Message.OP_BIND);
            bind.addProperty("appId", "60009");
            Message bindAck = new Message(Message.VERSION, Message.OP_BIND_ACK);
            bindAck.addProperty("appId", "60009");
            List<String> fired = new CopyOnWriteArrayList<>();
            ResponseTimeOutEvent.ResponseTimeOutEventCallBack callback = (id, timeOut) -> fired.add(id + ":" + timeOut);
            // several events in the queue at once, later ones added first
            connection.addResponseTimeOutEvent(new ResponseTimeOutEvent(bind, 600, callback));
            connection.addResponseTimeOutEvent(new ResponseTimeOutEvent(ping, 400, callback));
            connection.addResponseTimeOutEvent(new ResponseTimeOutEvent(
                    "" + ResponseTimeOutEvent.EVENT_CONNECTION_TIME_OUT, 200, callback));
            // the bind ack answers the bind; the connect time-out is taken back by id
            connection.removeResponseTimeOutEvent(bindAck);
            connection.removeResponseTimeOutEvent("" + ResponseTimeOutEvent.EVENT_CONNECTION_TIME_OUT);
            Thread.sleep(3000);
            assertEquals("[0_:true]", fired.toString());
        }
    }
}
