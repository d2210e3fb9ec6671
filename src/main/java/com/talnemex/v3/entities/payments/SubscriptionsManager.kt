package com.talnemex.v3.entities.payments

import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.items.WithTimestamp
import rx.Completable
import rx.Observable
import rx.subjects.BehaviorSubject

/** Tells when the user's subscriptions changed, and which unsubscriptions are under way. */
object SubscriptionsManager {
    private val changed = BehaviorSubject.create(System.currentTimeMillis())
    private val pending = BehaviorSubject.create(WithTimestamp(data = emptySet<String>()))

    /** The time of the last change, at once and after each change. */
    fun observeSubscriptionsChanged(): Observable<Long> = changed.asObservable()

    /** The ids of the subscriptions being cancelled, at once and on each change. */
    fun observePendingUnsubscriptions(): Observable<WithTimestamp<Set<String>>> = pending.asObservable()

    fun onSubscriptionsChanged() = changed.onNext(System.currentTimeMillis())

    @Synchronized
    private fun setPending(id: String, on: Boolean) =
        pending.onNext(WithTimestamp(data = if (on) pending.value.data + id else pending.value.data - id))

    fun unsubscribe(subscriptionId: String, confirmationId: String): Completable =
        ApiSubscriptions().unsubscribe(subscriptionId, confirmationId).toCompletable()
            .doOnSubscribe { setPending(subscriptionId, true) }
            .doOnTerminate { setPending(subscriptionId, false) }
            .doOnCompleted { onSubscriptionsChanged() }
}
