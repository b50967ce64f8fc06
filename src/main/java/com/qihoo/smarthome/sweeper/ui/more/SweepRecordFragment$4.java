package com.qihoo.smarthome.sweeper.ui.more;

/**
 * What the two buttons of the delete confirmation do (SweepRecordFragment keeps fewer than four
 * anonymous classes, so javac gives none of them this name).
 */
final class SweepRecordFragment$4 {

    private SweepRecordFragment$4() {
    }

    static void onDeleteConfirmed(SweepRecordFragment fragment) {
        fragment.deletePending();
    }

    static void onDeleteCancelled(SweepRecordFragment fragment) {
        fragment.clearPending();
    }
}
