/*
 * Adapts QuietHoursAdapterV2's item-click callback to QuietHoursFragmentV2 by passing the clicked
 * row index unchanged to onItemClicked. The fragment is fixed at creation, and no range check is
 * done here.
 */
package com.qihoo.smarthome.sweeper.ui.timingsettings;

final class QuietHoursIndexCallback implements QuietHoursAdapterV2.OnItemClickListener {
    private final QuietHoursFragmentV2 fragment;

    private QuietHoursIndexCallback(QuietHoursFragmentV2 quietHoursFragmentV2) {
        this.fragment = quietHoursFragmentV2;
    }

    public static QuietHoursAdapterV2.OnItemClickListener create(QuietHoursFragmentV2 quietHoursFragmentV2) {
        return new QuietHoursIndexCallback(quietHoursFragmentV2);
    }

    @Override
    public void onItemClick(int i) {
        this.fragment.onItemClicked(i);
    }
}
