/*
 * Cuts a stream short when a lifecycle event arrives: the same event Observable is adapted for
 * Observable, Flowable and Single upstreams, and each apply hands the upstream to takeUntil with
 * that event. A single instance can be composed onto many streams, because it only reads the
 * shared event source and keeps no other state.
 */
package com.qihoo.smarthome.sweeper.common.rx;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import org.reactivestreams.Publisher;

/**
 * Ends a stream when the lifecycle event it was made for arrives (compose it onto an Observable, Flowable or Single).
 */
public class FilteredObservable<T> implements ObservableTransformer<T, T>, FlowableTransformer<T, T>,
        SingleTransformer<T, T> {
    private final Observable<?> event;

    public FilteredObservable(Observable<?> event) {
        this.event = event;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(event);
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        // Flowable.takeUntil needs a Publisher, so the event is converted. LATEST is enough
        // because only the first event item matters.
        return upstream.takeUntil(event.toFlowable(BackpressureStrategy.LATEST));
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        // firstOrError makes the event a Single. When it succeeds, the Single upstream ends with a
        // CancellationException instead of a value. If the event completes without an item, the
        // NoSuchElementException is passed down as well.
        return upstream.takeUntil(event.firstOrError());
    }
}
