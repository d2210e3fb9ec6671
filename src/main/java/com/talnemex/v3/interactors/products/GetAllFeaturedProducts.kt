/*
 * Builds the featured products list and marks each product Subscribed or Idle against the user's
 * current subscriptions. Products are loaded through an RxSingleCache. Subscription ids are
 * reloaded on every change signal from SubscriptionsManager. The two sources are combined so that
 * a subscription change re-marks the same products.
 */
package com.talnemex.v3.interactors.products

import com.talnemex.api.ApiClient
import com.talnemex.api.ApiSubscriptions
import com.talnemex.difflist.WithId
import com.talnemex.incremental.list.ItemsListState
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.utils.RxSingleCache
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.FeaturedProductBannerItem
import com.talnemex.v3.items.FeaturedProductCompactItem
import com.talnemex.v3.items.FeaturedProductFullItem
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.SubscriptionItem
import rx.Observable

class GetAllFeaturedProducts : ObservableInteractor<ItemsListState<Any>, NoParams> {

    private val getAllFeaturedProducts = RxSingleCache {
        // A DTO becomes a full item when FeaturedProductBannerItem.fromDto gives a non-null
        // banner, and a compact item otherwise.
        ApiSubscriptions().featuredProducts.map { list ->
            list.map { dto ->
                FeaturedProductBannerItem.fromDto(dto)
                    ?.let { FeaturedProductFullItem.fromDto(dto, it) }
                    ?: FeaturedProductCompactItem.fromDto(dto)
            }
        }
    }

    private fun WithId.getPaymentStatusFromSubscriptions(subs: List<String>) =
        if (id in subs) PaymentStatus.Subscribed
        else PaymentStatus.Idle

    /**
     * Only full and compact items get a new paymentStatus through copy; any other item passes
     * through unchanged.
     */
    private fun mapProductsAndSubs(subs: List<String>, products: List<Any>) = products.map {
        when (it) {
            is FeaturedProductFullItem -> it.copy(paymentStatus = it.getPaymentStatusFromSubscriptions(subs))
            is FeaturedProductCompactItem -> it.copy(paymentStatus = it.getPaymentStatusFromSubscriptions(subs))
            else -> it
        }
    }

    /**
     * combineLatest emits nothing until both sources have a value, so startWith first shows an
     * empty list flagged true.
     */
    override fun interact(params: NoParams) = Observable.combineLatest(
        SubscriptionsManager.observeSubscriptionsChanged().switchMap {
            // Without an authorized user the id list is empty, so every product comes out Idle.
            if (ApiClient.getTokenAuthenticator().isUserAuthorized)
                ApiSubscriptions().subscriptions.map { SubscriptionItem.fromDtos(it, true).map { it.product.id } }.toObservable()
            else
                Observable.just(emptyList<String>())
        },
        getAllFeaturedProducts.get().toObservable()
    ) { subs, products ->
        ItemsListState(mapProductsAndSubs(subs, products), false)
    }.startWith(ItemsListState(emptyList(), true))

}
