package com.talnemex.v3.interactors.subscriptions

import com.talnemex.api.ApiSubscriptions
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductList
import com.talnemex.v3.items.SubscriptionItem
import rx.Observable
import rx.Single

/**
 * The user's active subscriptions and the products from [productsSource], loaded again whenever
 * the subscriptions change; each product carries the status of its latest payment.
 */
class ObserveSubscriptionsAndProductsInteractor(
    private val productsSource: () -> Single<List<ProductItem>>
) : ObservableInteractor<ProductList, NoParams> {

    override fun interact(params: NoParams): Observable<ProductList> =
        SubscriptionsManager.observeSubscriptionsChanged()
            .switchMap { load().toObservable() }
            .switchMap { list ->
                PaymentStatusManager.observeProductsStatuses().map { statuses ->
                    list.copy(products = list.products.map { product ->
                        statuses.data[product.id]?.let { product.copy(paymentStatus = it) } ?: product
                    })
                }
            }
            .distinctUntilChanged()

    private fun load(): Single<ProductList> =
        // A signed-out user has no subscriptions; the products are offered all the same.
        Single.zip(
            ApiSubscriptions().getSubscriptions().onErrorReturn { emptyList<SubscriptionDto>() },
            productsSource()
        ) { subscriptions, products ->
            ProductList(SubscriptionItem.fromDtos(subscriptions, onlyActive = true), products)
        }
}
