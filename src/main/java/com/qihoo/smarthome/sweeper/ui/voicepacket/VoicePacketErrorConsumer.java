/*
 * Routes RxJava error values to VoicePacketFragment's static onPacketError for the fragment given
 * at creation, casting each value to Throwable before passing it on.
 */
package com.qihoo.smarthome.sweeper.ui.voicepacket;

import io.reactivex.functions.Consumer;

final class VoicePacketErrorConsumer implements Consumer {
  private final VoicePacketFragment fragment;

  private VoicePacketErrorConsumer(VoicePacketFragment fragment) {
    this.fragment = fragment;
  }

  public static Consumer create(VoicePacketFragment fragment) {
    return new VoicePacketErrorConsumer(fragment);
  }

  @Override
  public void accept(Object object) {
    VoicePacketFragment.onPacketError(fragment, (Throwable) object);
  }
}
