/*
 * Turns a list of invites into a String for one GeneralSettingFragment by delegating to the
 * fragment's static handleInviteList.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.InviteInfo;

import io.reactivex.functions.Function;
import java.util.List;

final class InviteListHandler implements Function<List<InviteInfo>, String> {
    private final GeneralSettingFragment fragment;
    
    private InviteListHandler(GeneralSettingFragment fragment) {
        this.fragment = fragment;
    }
    
    public static Function<List<InviteInfo>, String>
    create(GeneralSettingFragment fragment) {
        return new InviteListHandler(fragment);
    }
    
    @Override
    public String apply(List<InviteInfo> inviteInfoList) {
        // The fragment is passed explicitly because handleInviteList is static; the returned
        // String becomes the next value in the stream.
        return GeneralSettingFragment.handleInviteList(fragment, inviteInfoList);
    }
}
