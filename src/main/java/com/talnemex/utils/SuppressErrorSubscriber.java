package com.talnemex.utils;

import rx.Subscriber;

/**
 * A subscriber that hands each value to call and only logs an error, so a failed source does not
 * crash the subscriber's owner.
 */
public abstract class SuppressErrorSubscriber<T> extends Subscriber<T> {
    protected abstract void call(T value);

    @Override
    public void onNext(T value) {
        call(value);
    }

    @Override
    public void onError(Throwable e) {
        LogTv.e(this, e);
    }

    @Override
    public void onCompleted() {
    }
}
