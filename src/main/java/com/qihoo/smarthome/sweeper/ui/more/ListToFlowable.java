/*
 * Turns a list of invites into a Flowable that emits each element in the list's iteration order,
 * so later steps such as InviteInfoFilter can test them one at a time.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.InviteInfo;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import java.util.List;
import org.reactivestreams.Publisher;

final class ListToFlowable implements Function<List<InviteInfo>, Publisher<InviteInfo>> {
    private static final ListToFlowable instance = new ListToFlowable();
    
    private ListToFlowable() {
    }
    
    public static Function<List<InviteInfo>, Publisher<InviteInfo>> getInstance() {
        return instance;
    }
    
    @Override
    public Publisher<InviteInfo> apply(List<InviteInfo> inviteInfoList) {
        // An empty list gives a Flowable that completes without emitting anything.
        return Flowable.fromIterable(inviteInfoList);
    }
}
