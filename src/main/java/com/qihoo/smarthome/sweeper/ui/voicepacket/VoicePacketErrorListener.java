/*
 * Forwards MediaPlayer errors, with their what and extra codes, to VoicePacketFragment's static
 * onMediaError and returns its boolean, which MediaPlayer reads as whether the error was handled.
 */
package com.qihoo.smarthome.sweeper.ui.voicepacket;

import android.media.MediaPlayer;

final class VoicePacketErrorListener implements MediaPlayer.OnErrorListener {
  private final VoicePacketFragment fragment;

  private VoicePacketErrorListener(VoicePacketFragment fragment) {
    this.fragment = fragment;
  }

  public static MediaPlayer.OnErrorListener create(VoicePacketFragment fragment) {
    return new VoicePacketErrorListener(fragment);
  }

  @Override
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    return VoicePacketFragment.onMediaError(fragment, mediaPlayer, what, extra);
  }
}
