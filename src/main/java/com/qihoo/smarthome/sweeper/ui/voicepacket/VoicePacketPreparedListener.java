/*
 * Forwards MediaPlayer's prepared callback to VoicePacketFragment's static onPrepared with the
 * fragment and url captured at creation, so the handler knows which url's player is ready.
 */
package com.qihoo.smarthome.sweeper.ui.voicepacket;

import android.media.MediaPlayer;

final class VoicePacketPreparedListener implements MediaPlayer.OnPreparedListener {
  private final VoicePacketFragment fragment;

  private final String url;

  private VoicePacketPreparedListener(VoicePacketFragment fragment, String url) {
    this.fragment = fragment;
    this.url = url;
  }

  public static MediaPlayer.OnPreparedListener create(VoicePacketFragment fragment, String url) {
    return new VoicePacketPreparedListener(fragment, url);
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    VoicePacketFragment.onPrepared(fragment, url, mediaPlayer);
  }
}
