/*
 * Passes each value an RxJava stream delivers to VoicePacketFragment's static onPacketListReceived
 * for the fragment given at creation, without casting or checking it.
 */
package com.qihoo.smarthome.sweeper.ui.voicepacket;

import io.reactivex.functions.Consumer;

final class VoicePacketListConsumer implements Consumer {
  private final VoicePacketFragment fragment;

  private VoicePacketListConsumer(VoicePacketFragment fragment) {
    this.fragment = fragment;
  }

  public static Consumer create(VoicePacketFragment fragment) {
    return new VoicePacketListConsumer(fragment);
  }

  @Override
  public void accept(Object object) {
    VoicePacketFragment.onPacketListReceived(fragment, object);
  }
}
