package com.qihoo.smarthome.sweeper.entity;

/** The robot's voice-packet state (21027). */
public class VoicePacketResponse {
    /** The packet in use or being downloaded, and its download progress (100 = in use). */
    private String voiceId;
    private int progress;

    public String getVoiceId() { return voiceId; }

    public int getProgress() { return progress; }
}
