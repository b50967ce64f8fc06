/*
 * Stateless RxJava predicate that keeps only the invites GeneralSettingFragment.isInviteVisible
 * accepts, so every stream can reuse the same rule.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.InviteInfo;

import io.reactivex.functions.Predicate;

final class InviteInfoFilter implements Predicate<InviteInfo> {
    private static final InviteInfoFilter instance = new InviteInfoFilter();
    
    private InviteInfoFilter() {
    }
    
    public static Predicate<InviteInfo> getInstance() {
        return instance;
    }
    
    @Override
    public boolean test(InviteInfo inviteInfo) {
        return GeneralSettingFragment.isInviteVisible(inviteInfo);
    }
}
