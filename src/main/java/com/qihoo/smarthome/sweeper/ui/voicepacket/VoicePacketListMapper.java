/*
 * A stateless RxJava mapper shared as a single instance: it casts each value to VoicePacketList
 * and returns its getList result, so later steps see the list itself.
 */
package com.qihoo.smarthome.sweeper.ui.voicepacket;

import com.qihoo.smarthome.sweeper.entity.VoicePacketList;

import io.reactivex.functions.Function;

final class VoicePacketListMapper implements Function {
  private static final VoicePacketListMapper INSTANCE = new VoicePacketListMapper();

  private VoicePacketListMapper() {}

  public static Function getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(
      Object object) {
    return ((VoicePacketList) object).getList();
  }
}
