package com.talnemex.utils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Helpers for work on other threads.
 */
public final class ThreadUtils {

	private ThreadUtils() {
	}

	/**
	 * For retryWhen: retries after the given delay until maxAttempts attempts in all have failed, then passes the
	 * last error on.
	 */
	public static Func1<Observable<? extends Throwable>, Observable<?>> retryFunc(final long delay, final TimeUnit unit,
			final int maxAttempts) {
		return new Func1<Observable<? extends Throwable>, Observable<?>>() {
			@Override
			public Observable<?> call(Observable<? extends Throwable> errors) {
				return errors.zipWith(Observable.range(1, maxAttempts), new Func2<Throwable, Integer, Observable<Long>>() {
					@Override
					public Observable<Long> call(Throwable error, Integer attempt) {
						return attempt < maxAttempts ? Observable.timer(delay, unit) : Observable.<Long>error(error);
					}
				}).flatMap(new Func1<Observable<Long>, Observable<Long>>() {
					@Override
					public Observable<Long> call(Observable<Long> next) {
						return next;
					}
				});
			}
		};
	}
}
