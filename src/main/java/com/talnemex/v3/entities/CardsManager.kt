/*
 * Keeps a live list of bound payment cards, refetched from the API whenever a card is deleted, a
 * new card payment completes or the user changes.
 */
package com.talnemex.v3.entities

import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.entities.utils.AuthStatus
import com.talnemex.v3.items.CardItem
import rx.Completable
import rx.Observable
import rx.subjects.PublishSubject

object CardsManager {
    private val subject = PublishSubject.create<Long>()

    /**
     * The start value forces one fetch on subscribe, and switchMap drops a pending fetch once a
     * newer change arrives.
     */
    fun observeBoundCards(): Observable<List<CardItem>> = observeCardsChanges()
        .startWith(System.currentTimeMillis())
        .switchMap {
            ApiSubscriptions().getPaymentMethods().map {
                it.data.map { CardItem.fromData(it) }
                    .filterNotNull()
            }
        }

    fun deleteCard(item: CardItem): Completable =
        ApiSubscriptions().deletePaymentMethod(item.id).toCompletable()
            .doOnCompleted { onCardsListChanged() }

    private fun onCardsListChanged() = subject.onNext(System.currentTimeMillis())

    fun observeCardsChanges(): Observable<Long> = subject.mergeWith(AuthStatus.observeUserChanges())

    fun onNewCardPaymentCompleted() = onCardsListChanged()
}
