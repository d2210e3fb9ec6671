package com.talnemex.v3.interactors.subscriptions

import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.TokenAuthenticator
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import rx.Observable
import rx.Single

/**
 * The user's active subscriptions (none when signed out) with the products [loadProducts] gives,
 * both loaded again whenever the subscriptions change.
 */
class ObserveSubscriptionsAndProductsInteractor(
    private val loadProducts: () -> Single<List<ProductItem>>
) : ObservableInteractor<Pair<List<SubscriptionItem>, List<ProductItem>>, NoParams> {

    override fun interact(params: NoParams): Observable<Pair<List<SubscriptionItem>, List<ProductItem>>> =
        SubscriptionsManager.observeSubscriptionsChanged()
            .switchMap { Single.zip(loadSubscriptions(), loadProducts()) { subscriptions, products -> subscriptions to products }.toObservable() }

    private fun loadSubscriptions(): Single<List<SubscriptionItem>> =
        if (TokenAuthenticator.getInstance().isUserAuthorized()) {
            ApiSubscriptions().getSubscriptions().map { SubscriptionItem.fromDtos(it, onlyActive = true) }
        } else {
            Single.just(emptyList())
        }
}
