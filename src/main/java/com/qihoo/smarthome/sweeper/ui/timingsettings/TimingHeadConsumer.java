package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.net.entity.Head;

import io.reactivex.functions.Consumer;

final class TimingHeadConsumer implements Consumer {
    private final TimingSettingsFragment fragment;
    private final String first;
    private final String second;

    private TimingHeadConsumer(TimingSettingsFragment timingSettingsFragment, String first, String second) {
        this.fragment = timingSettingsFragment;
        this.first = first;
        this.second = second;
    }

    public static Consumer create(TimingSettingsFragment timingSettingsFragment, String first, String second) {
        return new TimingHeadConsumer(timingSettingsFragment, first, second);
    }

    /**
     * The two strings are fixed at creation and passed before the emitted value. That value must
     * be a Head or the cast throws ClassCastException.
     */
    @Override
    public void accept(Object obj) {
        this.fragment.onStrategyQueryResult(this.first, this.second, (Head) obj);
    }
}
