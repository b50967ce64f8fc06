/*
 * Stateless RxJava mapping step that unwraps a Head response to its InviteInfoList payload; one
 * shared instance serves every stream.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.InviteInfoList;
import com.qihoo.smarthome.sweeper.net.entity.Head;

import io.reactivex.functions.Function;

final class HeadDataExtractor implements Function<Head<InviteInfoList>, InviteInfoList> {
    private static final HeadDataExtractor instance = new HeadDataExtractor();
    
    private HeadDataExtractor() {
    }
    
    public static Function<Head<InviteInfoList>, InviteInfoList> getInstance() {
        return instance;
    }
    
    @Override
    public InviteInfoList apply(Head<InviteInfoList> head) {
        // RxJava 2 does not accept null values, so a null payload makes a map step built on this
        // fail.
        return head.getData();
    }
}
