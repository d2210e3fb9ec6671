/*
 * Each subscriptions-changed signal starts a new load of both lists. The loaded state is then
 * reissued with cancel marks whenever the pending unsubscriptions change. No state is kept between
 * loads.
 */
package com.talnemex.v3.interactors.subscriptions

import com.talnemex.api.ApiSubscriptions
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.SubscriptionsScreenState
import rx.Observable
import rx.Single

/**
 * Loads the active subscriptions and the products, and loads them again whenever the
 * subscriptions change (a payment or an unsubscription). Products the user is already subscribed
 * to are not offered again; subscriptions being cancelled are marked.
 */
class ObserveSubscriptionsScreenStateInteractor :
    ObservableInteractor<SubscriptionsScreenState, NoParams> {

    /**
     * switchMap drops a load still running, with its pending-unsubscription stream, once a newer
     * change arrives, so a slow older response never overwrites a newer state.
     */
    override fun interact(params: NoParams): Observable<SubscriptionsScreenState> =
        SubscriptionsManager.observeSubscriptionsChanged()
            .switchMap { load().toObservable() }
            .switchMap { state ->
                SubscriptionsManager.observePendingUnsubscriptions()
                    .map { pending ->
                        state.copy(subscriptions = state.subscriptions.map {
                            it.copy(cancelingInProgress = it.id in pending.data)
                        })
                    }
                    .distinctUntilChanged()
            }

    private fun load(): Single<SubscriptionsScreenState> {
        val api = ApiSubscriptions()
        // Both requests must succeed; an error in either one fails the zip and reaches the
        // observer.
        return Single.zip(api.getSubscriptions(), api.products) { subscriptionDtos, productDtos ->
            val subscriptions = SubscriptionItem.fromDtos(subscriptionDtos, onlyActive = true)
            // Example: with an active subscription to product A and products A and B on offer,
            // only B is offered.
            val subscribedIds = subscriptions.map { it.product.id }.toSet()
            SubscriptionsScreenState(
                subscriptions = subscriptions,
                products = productDtos.map { ProductItem.fromDto(it) }.filter { it.id !in subscribedIds }
            )
        }
    }
}
