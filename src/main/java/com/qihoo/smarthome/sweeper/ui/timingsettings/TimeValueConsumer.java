/*
 * Feeds each value emitted by an RxJava stream to TimingSettingsFragment.onTimeout as a Long.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import io.reactivex.functions.Consumer;

final class TimeValueConsumer implements Consumer {
    private final TimingSettingsFragment fragment;

    private TimeValueConsumer(TimingSettingsFragment timingSettingsFragment) {
        this.fragment = timingSettingsFragment;
    }

    public static Consumer create(TimingSettingsFragment timingSettingsFragment) {
        return new TimeValueConsumer(timingSettingsFragment);
    }

    @Override
    public void accept(Object obj) {
        // The raw Consumer is untyped, so this cast throws ClassCastException if the stream emits
        // anything but a Long.
        this.fragment.onTimeout((Long) obj);
    }
}
