/*
 * Forwards MediaPlayer completion events to VoicePacketFragment's static onCompletion, together
 * with the fragment and url captured at creation, so the handler knows which url's player has
 * finished.
 */
package com.qihoo.smarthome.sweeper.ui.voicepacket;

import android.media.MediaPlayer;

final class VoicePacketCompletionListener implements MediaPlayer.OnCompletionListener {
  private final VoicePacketFragment fragment;

  private final String url;

  private VoicePacketCompletionListener(VoicePacketFragment fragment, String url) {
    this.fragment = fragment;
    this.url = url;
  }

  public static MediaPlayer.OnCompletionListener create(VoicePacketFragment fragment, String url) {
    return new VoicePacketCompletionListener(fragment, url);
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    VoicePacketFragment.onCompletion(fragment, url, mediaPlayer);
  }
}
