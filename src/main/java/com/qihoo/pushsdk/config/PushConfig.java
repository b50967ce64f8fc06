/*
 * An immutable holder for the push server's host, port and heartbeat, built from each dispatcher
 * reply.
 */
package com.qihoo.pushsdk.config;

/**
 * The push server the dispatcher named, and the heartbeat to keep with it.
 */
public class PushConfig {

    private final String serverIp;
    private final int serverPort;
    /**
     * In milliseconds; when the reply omits it, the loader fills in the heartbeat from the agent's
     * settings.
     */
    private final long heartBeatTimeOut;

    /**
     * The dispatcher clears its cache by instance identity, so each reply builds a new object.
     */
    public PushConfig(String serverIp, int serverPort, long heartBeatTimeOut) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.heartBeatTimeOut = heartBeatTimeOut;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public long getHeartBeatTimeOut() {
        return heartBeatTimeOut;
    }

    @Override
    public String toString() {
        return "PushConfig{serverIp=" + serverIp + ", serverPort=" + serverPort
                + ", heartBeatTimeOut=" + heartBeatTimeOut + "}";
    }
}
