/*
 * A shared, stateless RxJava function that unwraps a Head response into the payload from getData,
 * so later steps work only with the payload.
 */
package com.qihoo.smarthome.sweeper.ui.more;

import com.qihoo.smarthome.sweeper.net.entity.Head;

import io.reactivex.functions.Function;

final class HeadDataMapper implements Function {

    private static final HeadDataMapper INSTANCE = new HeadDataMapper();

    private HeadDataMapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object value) {
        return ((Head) value).getData();
    }
}
