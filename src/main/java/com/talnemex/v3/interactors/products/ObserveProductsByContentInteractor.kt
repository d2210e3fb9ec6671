/*
 * Emits the products that would unlock a piece of content while the user lacks access to it, and
 * an empty list while they have it. interact rechecks access on every subscriptions change and
 * reacts only when the answer flips. When access is denied it switches to observeProductList,
 * which reloads products on each subscriptions change and merges them with the live payment
 * statuses. statusesToShow is shared by every combine callback of one observeProductList call, so
 * statuses pile up until a product list at least as new as them arrives.
 */
package com.talnemex.v3.interactors.products

import com.talnemex.api.ApiSubscriptions
import com.talnemex.api.TokenAuthenticator
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.Log
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.interactors.accessability.CheckAccessibilityInteractor
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlayableContentInfo
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.WithTimestamp
import rx.Observable
import rx.Single

class ObserveProductsByContentInteractor : ObservableInteractor<List<ProductItem>, PlayableContentInfo> {
    private val checkAccess = CheckAccessibilityInteractor()

    private fun observeProductList(content: PlayableContentInfo): Observable<List<ProductItem>> {
        // Created per call, so each denied-access period starts with no remembered statuses.
        val statusesToShow = hashMapOf<String, PaymentStatus>()
        return Observable.combineLatest(
                SubscriptionsManager.observeSubscriptionsChanged().switchMap {
                    loadProductsByContent(content).map { products -> WithTimestamp(it, products) }.toObservable()
                },
                PaymentStatusManager.observeProductsStatuses(),
                { productsWithTimestamp, productsStatusesWithTimestamp ->
                    // A newer product list drops the statuses collected before it
                    if (productsWithTimestamp.timestamp >= productsStatusesWithTimestamp.timestamp) {
                        // Equal timestamps also clear: products at 10 and statuses at 10 leave
                        // only this batch's statuses.
                        statusesToShow.clear()
                    }

                    statusesToShow.putAll(productsStatusesWithTimestamp.data)

                    // A null list, which loadProductsByContent gives when a product is already
                    // subscribed, becomes empty here.
                    productsWithTimestamp.data.orEmpty().map {
                        // Products with no recorded status are shown as Idle.
                        it.copy(paymentStatus = statusesToShow[it.id] ?: PaymentStatus.Idle)
                    }
                }
        ).map {
            // While any product is Pending, only the first such product is emitted and the others
            // are hidden.
            val productInProcess = it.firstOrNull { it.paymentStatus is PaymentStatus.Pending }
            if (productInProcess != null) listOf(productInProcess) else it
        }
    }

    override fun interact(params: PlayableContentInfo) = SubscriptionsManager.observeSubscriptionsChanged()
            .switchMap {
                Log.d(this, "check access caused by subscriptions change")
                // switchMap drops a still-running access check when a newer subscriptions change
                // arrives.
                checkAccess.interact(params.content).toObservable()
            }
            .distinctUntilChanged()
            .switchMap { hasAccess ->
                if (hasAccess) Observable.just(emptyList()) else observeProductList(params)
            }

    /**
     * An unauthorized user gets an empty list without any network request.
     */
    private fun loadProductsByContent(content: PlayableContentInfo) = TokenAuthenticator.getInstance().let { authenticator ->
        if (authenticator.isUserAuthorized()) {
            // The products are fetched first, and the active subscriptions are fetched only after
            // that succeeds.
            ApiSubscriptions().getProducts(content.idsForProducts)
                    .map { productsDto -> productsDto.map { ProductItem.fromDto(it) } }
                    .flatMap { products ->
                        loadProductsIdsWithActiveSubscription().map { productsWithSubscription ->
                            // No products are offered once any of them is already subscribed
                            if (products.any { productsWithSubscription.contains(it.id) }) {
                                null
                            } else {
                                products
                            }
                        }
                    }
        } else {
            Single.just(emptyList())
        }
    }

    /**
     * Maps each subscription to its product id, for the overlap check in loadProductsByContent.
     */
    private fun loadProductsIdsWithActiveSubscription() = ApiSubscriptions()
            .subscriptions
            .map { SubscriptionItem.fromDtos(it, true).map { it.product.id } }
}

/**
 * The info with the products that open the content: those the backend lists for [contentId] (a
 * series for its episodes). Free content needs none; a failed lookup leaves the info as it is.
 */
fun PlayableContentInfo.withProductsForContent(contentId: String = content.id): Single<PlayableContentInfo> =
    if (free) Single.just(this)
    else ApiSubscriptions().getProductsByContentIds(listOf(contentId))
        .map { products -> copy(idsForProducts = products.map { it.id }) }
        .onErrorReturn { this }
