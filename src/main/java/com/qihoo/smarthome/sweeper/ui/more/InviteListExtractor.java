/*
 * Stateless mapping step that takes the invite list out of an InviteInfoList; its input type
 * matches HeadDataExtractor's output, so the two can be chained.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.entity.InviteInfo;
import com.qihoo.smarthome.sweeper.entity.InviteInfoList;

import io.reactivex.functions.Function;
import java.util.List;

final class InviteListExtractor implements Function<InviteInfoList, List<InviteInfo>> {
    private static final InviteListExtractor instance = new InviteListExtractor();
    
    private InviteListExtractor() {
    }
    
    public static Function<InviteInfoList, List<InviteInfo>> getInstance() {
        return instance;
    }
    
    @Override
    public List<InviteInfo> apply(InviteInfoList infoList) {
        // If getList returns null, the stream fails, since RxJava 2 rejects null results.
        return infoList.getList();
    }
}
