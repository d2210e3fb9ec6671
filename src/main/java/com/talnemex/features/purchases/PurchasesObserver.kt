package com.talnemex.features.purchases

import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.ContentToPurchase
import rx.Observable

/** The user's rents and purchases of some contents, loaded again whenever the subscriptions change (a payment). */
object PurchasesObserver {
    /** The purchase status of each of [contents] the user rented or bought, by content id. */
    fun observe(contents: List<ContentToPurchase>): Observable<Map<String, PurchaseStatus>> =
        SubscriptionsManager.observeSubscriptionsChanged()
            .switchMap {
                ApiSubscriptions().getMoviesPurchases(contents.map { it.id }).toObservable()
            }
            .map { dtos ->
                dtos.map { Purchase.fromDto(it) }
                    .filter { purchase -> contents.any { it.id == purchase.content.id } }
                    .associate { it.content.id to PurchaseStatus.of(it) }
            }
            .distinctUntilChanged()
}
