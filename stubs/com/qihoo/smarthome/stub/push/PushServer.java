/*
 * An acceptor daemon thread turns each accepted connection into a Client thread listed in
 * sClients. A Client reads each frame as a version and an op code, then, for anything but a ping,
 * a length-prefixed block of key:value lines that becomes the frame's properties; a wrong version
 * ends the connection. publish wraps the body once and offers it to every listed client, but only
 * clients whose bind has set appId take it. When none does, the body waits in sPending, and the
 * next bind hands the whole backlog to that one client. Push ack ids come from one counter seeded
 * with the clock when the class loads, so they rise across all clients. stop closes the sockets
 * and the dispatcher and empties both the client list and the backlog, after which start opens new
 * ones.
 */
package com.qihoo.smarthome.stub.push;

import com.google.gson.JsonObject;
import com.qihoo.common.log.Logger;
import com.qihoo.pushsdk.config.ConfigDispatcher;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the push server and its dispatcher (the vendor's cloud services that deliver device
 * replies and reports to the app). A TCP server on 127.0.0.1 (port: system property
 * stub.push.port, default any free port) speaking the push SDK's frames (com.qihoo.pushsdk.message
 * .Message writes them): it acks binds, answers pings with pongs, reads acks and sends the push
 * frames that {@link #publish} is handed. The dispatcher is served over plain HTTP on another free
 * port (path /list/get, answering {"ip","port"}), and start() points the SDK's dispatcher setting
 * (ConfigDispatcher.setServerUrl) at it.
 */
public final class PushServer {

    private static final String TAG = "PushServer";

    private static ServerSocket sServer;
    private static HttpServer sDispatcher;
    private static final List<Client> sClients = new CopyOnWriteArrayList<>();
    /** Push frames published while no client was bound; sent at the next bind. */
    private static final List<String> sPending = new ArrayList<>();
    private static final AtomicLong sIds = new AtomicLong(System.currentTimeMillis());

    private PushServer() {
    }

    /** Starts the server (once) and points the dispatcher setting at it; returns the TCP port. */
    public static synchronized int start() {
        if (sServer != null) {
            return sServer.getLocalPort();
        }
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            sServer = new ServerSocket(Integer.getInteger("stub.push.port", 0), 50, loopback);
            final int port = sServer.getLocalPort();
            sDispatcher = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            sDispatcher.createContext("/list/get", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("ip", "127.0.0.1");
                    answer.addProperty("port", port);
                    byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            });
            sDispatcher.start();
            ConfigDispatcher.setServerUrl("http://127.0.0.1:" + sDispatcher.getAddress().getPort() + "/list/get");
            final ServerSocket server = sServer;
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            Client client = new Client(server.accept());
                            sClients.add(client);
                            client.start();
                        } catch (IOException e) {
                            // closed by stop()
                        }
                    }
                }
            }, "push-server-accept");
            acceptor.setDaemon(true);
            acceptor.start();
            Logger.debugWithTag(TAG, "listening on 127.0.0.1:" + port);
            return port;
        } catch (IOException e) {
            throw new IllegalStateException("push server stand-in", e);
        }
    }

    /**
     * Sends an EventHead JSON (event, sn, taskid, createTime, data) to the bound clients, wrapped as
     * the app's PushHead (devType 3, not encrypted, data in base64) in a push frame with an ack id.
     */
    public static void publish(String eventHeadJson) {
        JsonObject pushHead = new JsonObject();
        pushHead.addProperty("devType", 3);
        pushHead.addProperty("encrypt", 0);
        pushHead.addProperty("data", Base64.getEncoder().encodeToString(eventHeadJson.getBytes(StandardCharsets.UTF_8)));
        String body = pushHead.toString();
        boolean sent = false;
        for (Client client : sClients) {
            sent |= client.push(body);
        }
        if (!sent) {
            synchronized (sPending) {
                sPending.add(body);
            }
        }
    }

    public static synchronized void stop() {
        try {
            if (sServer != null) {
                sServer.close();
            }
        } catch (IOException ignored) {
        }
        sServer = null;
        if (sDispatcher != null) {
            sDispatcher.stop(0);
            sDispatcher = null;
        }
        for (Client client : sClients) {
            client.close();
        }
        sClients.clear();
        synchronized (sPending) {
            sPending.clear();
        }
    }

    /** One connection: reads the client's frames on its own thread. */
    private static final class Client extends Thread {
        private final Socket socket;
        private volatile String appId;

        Client(Socket socket) {
            super("push-server-client");
            setDaemon(true);
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    short version = in.readShort();
                    short op = in.readShort();
                    if (version != Message.VERSION) {
                        throw new IOException("bad version " + version);
                    }
                    if (op == Message.OP_PING) {
                        send(new Message(Message.VERSION, Message.OP_PONG));
                        continue;
                    }
                    byte[] props = new byte[in.readUnsignedShort()];
                    in.readFully(props);
                    Message frame = new Message(Message.VERSION, op);
                    for (String line : new String(props, StandardCharsets.UTF_8).split("\n")) {
                        int colon = line.indexOf(':');
                        if (colon > 0) {
                            frame.addProperty(line.substring(0, colon), line.substring(colon + 1));
                        }
                    }
                    handle(frame);
                }
            } catch (IOException e) {
                Logger.debugWithTag(TAG, "connection closed: " + e);
            } finally {
                sClients.remove(this);
                close();
            }
        }

        private void handle(Message frame) throws IOException {
            switch (frame.getOpCode()) {
                case Message.OP_BIND: {
                    Logger.debugWithTag(TAG, "bind appId=" + frame.getPropery("appId")
                            + " registerId=" + frame.getPropery("registerId"));
                    Message ack = new Message(Message.VERSION, Message.OP_BIND_ACK);
                    ack.addProperty("appId", frame.getPropery("appId"));
                    ack.addProperty("result", "0");
                    send(ack);
                    appId = frame.getPropery("appId");
                    List<String> pending;
                    synchronized (sPending) {
                        pending = new ArrayList<>(sPending);
                        sPending.clear();
                    }
                    for (String body : pending) {
                        push(body);
                    }
                    break;
                }
                case Message.OP_UNBIND: {
                    appId = null;
                    Message ack = new Message(Message.VERSION, Message.OP_UNBIND_ACK);
                    ack.addProperty("appId", frame.getPropery("appId"));
                    send(ack);
                    break;
                }
                case Message.OP_PUSH_ACK:
                    Logger.debugWithTag(TAG, "acked " + frame.getPropery("ack"));
                    break;
                default:
                    Logger.debugWithTag(TAG, "unknown frame " + frame);
                    break;
            }
        }

        /** Sends a push frame if this client is bound. */
        boolean push(String body) {
            String bound = appId;
            if (bound == null) {
                return false;
            }
            long id = sIds.incrementAndGet();
            Message message = new Message(Message.VERSION, Message.OP_PUSH);
            message.addProperty("ack", String.valueOf(id));
            int app;
            try {
                app = Integer.parseInt(bound);
            } catch (NumberFormatException e) {
                app = 0;
            }
            message.addMessageData(new MessageData(id, app, body.getBytes(StandardCharsets.UTF_8)));
            try {
                send(message);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** Each frame goes out in one write. */
        private synchronized void send(Message message) throws IOException {
            ByteBuffer buffer = message.toByteBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
