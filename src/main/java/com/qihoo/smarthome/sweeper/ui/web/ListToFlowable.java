package com.qihoo.smarthome.sweeper.ui.web;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Rx function turning a list into a stream of its items.
 */
final class ListToFlowable implements Function {

    private static final ListToFlowable INSTANCE = new ListToFlowable();

    private ListToFlowable() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object obj) {
        return Flowable.fromIterable((List) obj);
    }
}
