/*
 * Delivers a Head response from an RxJava stream to TimingSettingsFragment.onStrategyQueryResult,
 * together with the taskid and cmd fixed when the consumer was made. Each result therefore arrives
 * with those two values.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

import com.qihoo.smarthome.sweeper.net.entity.Head;

import io.reactivex.functions.Consumer;

final class TimingHeadConsumer implements Consumer {
    private final TimingSettingsFragment fragment;
    private final String taskid;
    private final String cmd;

    private TimingHeadConsumer(TimingSettingsFragment timingSettingsFragment, String taskid, String cmd) {
        this.fragment = timingSettingsFragment;
        this.taskid = taskid;
        this.cmd = cmd;
    }

    public static Consumer create(TimingSettingsFragment timingSettingsFragment, String taskid, String cmd) {
        return new TimingHeadConsumer(timingSettingsFragment, taskid, cmd);
    }

    @Override
    public void accept(Object obj) {
        // Any item that is not a Head fails this cast with ClassCastException.
        this.fragment.onStrategyQueryResult(this.taskid, this.cmd, (Head) obj);
    }
}
