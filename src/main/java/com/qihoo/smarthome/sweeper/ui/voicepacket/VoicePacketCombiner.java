/*
 * Adapts an RxJava BiFunction to a static combine step on VoicePacketFragment: the first value is
 * cast to VoicePacketResponse, the second to List, and whatever that step returns is passed on
 * unchanged.
 */
package com.qihoo.smarthome.sweeper.ui.voicepacket;

import com.qihoo.smarthome.sweeper.entity.VoicePacketResponse;

import io.reactivex.functions.BiFunction;

import java.util.List;

final class VoicePacketCombiner implements BiFunction {
  private final VoicePacketFragment fragment;

  private VoicePacketCombiner(VoicePacketFragment fragment) {
    this.fragment = fragment;
  }

  public static BiFunction create(VoicePacketFragment fragment) {
    return new VoicePacketCombiner(fragment);
  }

  @Override
  public Object apply(
      Object response, Object packets) {
    return VoicePacketFragment.onPacketsCombined(fragment, (VoicePacketResponse) response, (List) packets);
  }
}
