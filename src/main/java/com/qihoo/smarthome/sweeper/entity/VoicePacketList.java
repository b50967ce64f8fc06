package com.qihoo.smarthome.sweeper.entity;

import java.util.List;

/** The voice packets the cloud offers. */
public class VoicePacketList {
    private List<Packet> list;

    public List<Packet> getList() { return list; }

    /** One voice packet: its id, name, a preview clip (url) and the packet file (packetUrl). */
    public static class Packet {
        private String id;
        private String name;
        private String url;
        private String packetUrl;

        public String getId() { return id; }

        public String getName() { return name; }

        public String getUrl() { return url; }

        public String getPacketUrl() { return packetUrl; }
    }
}
