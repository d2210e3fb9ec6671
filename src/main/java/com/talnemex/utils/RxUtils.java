/*
 * Static Rx helpers: one ends a subscription and hands back null, one turns a one-shot app-wide
 * broadcast into a Single, and one compares the ids of two Singles' items. The broadcast Single
 * registers a receiver with the application context on subscribe. It unregisters that receiver
 * either after the first matching intent or when the subscriber unsubscribes, whichever happens
 * first.
 */
package com.talnemex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.CheckResult;
import android.text.TextUtils;

import com.talnemex.app.TvApplication;
import com.talnemex.difflist.WithId;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.functions.Func2;

public class RxUtils {

    /**
     * Always returns null so callers can clear their field in one step, as in `s =
     * RxUtils.unsubscribe(s)`; a null or already ended subscription is left alone.
     */
    @CheckResult
    public static Subscription unsubscribe(Subscription s) {
        if (s != null && !s.isUnsubscribed()) {
            s.unsubscribe();
        }
        return null;
    }

    public static Single<Intent> registerAppReciever(final IntentFilter filter) {
        return Single.create(new Single.OnSubscribe<Intent>() {
            @Override
            public void call(final SingleSubscriber<? super Intent> singleSubscriber) {
                if (singleSubscriber.isUnsubscribed()) return; //prevent call on no-subscribers
                // A one-slot array lets the receiver and the subscription below share and reset
                // the same reference; null in the slot means the receiver has been unregistered.
                final BroadcastReceiver[] rec = new BroadcastReceiver[1];
                rec[0] = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (!singleSubscriber.isUnsubscribed()) {
                            singleSubscriber.onSuccess(intent);
                            // Emits only the first matching intent, then unregisters at once, so
                            // later broadcasts never reach the finished Single.
                            rec[0] = unregisterRecieverSafe(rec[0]);
                        }
                    }
                };
                TvApplication.getInstance().registerReceiver(rec[0], filter);
                LogTv.d("RxUtils", "registered - ", rec[0]);
                // Ties unsubscription to unregistering, so disposal before any broadcast still
                // removes the receiver; a second unregister is skipped because the slot is already
                // null.
                singleSubscriber.add(new Subscription() {
                    @Override
                    public boolean isUnsubscribed() {
                        return rec[0] == null;
                    }

                    @Override
                    public void unsubscribe() {
                        rec[0] = unregisterRecieverSafe(rec[0]);
                    }
                });
            }
        });
    }

    /**
     * Null-safe and swallows the platform's failure, for example when the receiver is no longer
     * registered; always returns null for the caller to store back.
     */
    private static BroadcastReceiver unregisterRecieverSafe(BroadcastReceiver rec) {
        if (rec == null) return null;
        try {
            LogTv.d("RxUtils", "unregistered - ", rec);
            TvApplication.getInstance().unregisterReceiver(rec);
        } catch (Exception e) {
            LogTv.e("RxUtils", e);
        }
        return null;
    }

    /**
     * Two null Singles count as equal and exactly one null counts as unequal; otherwise both are
     * awaited and a null item is treated as having an empty id, so a null item matches an item
     * whose id is "".
     */
    public static Single<Boolean> sameIds(Single<? extends WithId> first, Single<? extends WithId> second) {
        if (first == null && second == null) {
            return Single.just(true);
        } else if (first == null || second == null) {
            return Single.just(false);
        } else {
            return Single.zip(first, second, new Func2<WithId, WithId, Boolean>() {
                @Override
                public Boolean call(WithId w1, WithId w2) {
                    String id1 = w1 == null ? "" : w1.getId();
                    String id2 = w2 == null ? "" : w2.getId();
                    return TextUtils.equals(id1, id2);
                }
            });
        }
    }
}
