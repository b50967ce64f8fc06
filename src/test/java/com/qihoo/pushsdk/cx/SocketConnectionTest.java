package com.qihoo.pushsdk.cx;

import com.qihoo.pushsdk.common.ResponseTimeOutEvent;
import com.qihoo.pushsdk.config.ConfigDispatcher;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.imp.PushStackParserImp;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageData;
import com.qihoo.pushsdk.stack.ConnectionObserver;
import com.qihoo.pushsdk.stack.PushMessageObserver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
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
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The client's connection on loopback: connect, frames read up to the end of the stream, a restart, time-outs. */
public class SocketConnectionTest {

    /**
     * A CopyOnWriteArrayList, because the observer's callbacks run off the test thread while the
     * test reads the list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Only the first onConnected releases the latch; a later connect still appends to seen but
     * leaves the count at zero.
     */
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
                // A message with no data records is recorded as "op" plus its op code. Otherwise
                // only the body of its first record is recorded.
                seen.add(m.getMessageDatas().isEmpty() ? "op" + m.getOpCode() : m.getMessageDatas().get(0).getBody());
            }
        }

        @Override
        public void onMessageSendFinished(Message message, boolean result) {
        }
    };

    private HttpServer dispatcher;
    private String dispatcherUrl;
    private PushClient client;

    /**
     * Accepts every push and ignores the other callbacks; these tests only watch connects and
     * dispatcher requests.
     */
    private final PushMessageObserver pushObserver = new PushMessageObserver() {
        @Override
        public boolean onReceivePushMessage(Message message) {
            return true;
        }

        @Override
        public void onConnectCanceled() {
        }

        @Override
        public void onBindSuccessed() {
        }
    };

    @After
    public void tearDown() throws Exception {
        // Each part is stopped only if the test created it. The dispatcher URL is restored only
        // when dispatch replaced it.
        if (client != null) client.stop();
        if (dispatcher != null) {
            dispatcher.stop(0);
            ConfigDispatcher.setServerUrl(dispatcherUrl);
        }
        if (connection != null) connection.stop();
        if (server != null) server.close();
        // the loop ends within one pass after stop; the parser's buffer is one for the whole process
        Thread.sleep(500);
    }

    private InetSocketAddress listen() throws Exception {
        // Port 0 lets the system choose a free port. The address returned is the one the client
        // connects to.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        return new InetSocketAddress("127.0.0.1", server.getLocalPort());
    }

    /** A dispatcher naming the server at port (the setting it replaces is put back after the test); counts its answers. */
    private AtomicInteger dispatch(int port, String more) throws Exception {
        AtomicInteger asked = new AtomicInteger();
        dispatcher = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dispatcher.createContext("/list/get", exchange -> {
            asked.incrementAndGet();
            byte[] body = ("{\"ip\":\"127.0.0.1\",\"port\":" + port + more + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        dispatcher.start();
        // sServerUrl is read by reflection to save its current value, which tearDown restores.
        Field url = ConfigDispatcher.class.getDeclaredField("sServerUrl");
        url.setAccessible(true);
        dispatcherUrl = (String) url.get(null);
        ConfigDispatcher.setServerUrl("http://127.0.0.1:" + dispatcher.getAddress().getPort() + "/list/get");
        return asked;
    }

    /**
     * Builds a push frame whose ack property and single data record share the id. It copies only
     * the buffer's remaining bytes, so exactly one frame is written.
     */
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
        // A fresh parser clears the shared buffer, so bytes left by an earlier test cannot prefix
        // these frames.
        new PushStackParserImp().clearBuffer();
        connection = new SocketConnection(observer, new PushStackParserImp());
        connection.start(address);
        // try-with-resources closes peer after both writes, which gives the client the end of the
        // stream.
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
        // Polls for up to 5 s until four events arrive, then waits 300 ms more so that any
        // duplicate event would show in the assertion.
        for (int i = 0; i < 50 && seen.size() < 4; i++) Thread.sleep(100);
        Thread.sleep(300);
        // the end of the stream is reported once its frames are read
        assertEquals("[connected, report 1, report 2, disconnected]", seen.toString());
    }

    @Test
    public void aStartAgainKeepsItsNewConnection() throws Exception {
        InetSocketAddress address = listen();
        connection = new SocketConnection(observer, new PushStackParserImp());
        connection.start(address);
        try (Socket first = server.accept()) {
            assertTrue(connected.await(5, TimeUnit.SECONDS));
            // started again (a reconnect) while the first loop runs
            connection.start(address);
            // The second start makes a second connection. The expected list has two connects and
            // no disconnect, so losing the first loop must not be reported.
            try (Socket second = server.accept()) {
                // The pause lets the new connection settle before data is written to it.
                Thread.sleep(500);
                second.getOutputStream().write(push(5, "after the restart"));
                for (int i = 0; i < 30 && seen.size() < 3; i++) Thread.sleep(100);
                Thread.sleep(300);
                assertEquals("[connected, connected, after the restart]", seen.toString());
            }
        }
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
            // Records each firing as id:timeOut, so duplicates would show in the list.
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
            // Only the ping, which nothing removed, fires, and only once within the 3 s wait; it
            // is recorded as 0_ with true.
            assertEquals("[0_:true]", fired.toString());
        }
    }

    @Test
    public void aConnectThatNeverCompletesIsTriedAgain() throws Exception {
        // Backlog 1 and accept is never called, so connects fill the queue. Each has a 300 ms
        // limit, and its failure is ignored.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        List<Socket> backlog = new java.util.ArrayList<>();
        try {
            // the server's backlog is full, so the client's connect is never answered
            for (int i = 0; i < 3; i++) {
                backlog.add(new Socket());
                try {
                    backlog.get(i).connect(server.getLocalSocketAddress(), 300);
                } catch (IOException full) {
                }
            }
            // The dispatcher starts only after the backlog is full, so the client's connect hangs
            // unanswered.
            AtomicInteger asked = dispatch(server.getLocalPort(), "");
            client = new PushClient("session-1", pushObserver);
            client.start();
            // the connect times out after 10 s; then the dispatcher is asked again
            for (int i = 0; i < 150 && asked.get() < 2; i++) Thread.sleep(100);
            // Exactly two requests: one at start and one after the failed connect.
            assertEquals(2, asked.get());
        } finally {
            for (Socket s : backlog) s.close();
        }
    }

    @Test
    public void aPingWithoutPongReconnectsThoughReportsCame() throws Exception {
        InetSocketAddress address = listen();
        dispatch(address.getPort(), ",\"heartbeat\":6000"); // the first ping goes 1 s after the bind ack
        // The product name is set to the same 60009 that the bind ack carries as appId.
        StackConfig.getInstance().setProductName("60009");
        client = new PushClient("session-1", pushObserver);
        client.start();
        try (Socket peer = server.accept()) {
            // A single read of up to 512 bytes is taken as the bind and not parsed.
            peer.getInputStream().read(new byte[512]); // the bind
            Thread.sleep(200);
            Message bindAck = new Message(Message.VERSION, Message.OP_BIND_ACK);
            bindAck.addProperty("appId", "60009");
            OutputStream out = peer.getOutputStream();
            out.write(bindAck.toByteBuffer().array());
            // a report comes 8 s later; the ping is never answered, and its pong time-out (20 s) ends the link
            Thread.sleep(8000);
            out.write(push(11, "report"));
            // accept waits up to 20 s for the client's next connection. A SocketTimeoutException
            // fails the test, so the reconnect must come within that time.
            server.setSoTimeout(20000);
            server.accept().close();
        }
    }
}
