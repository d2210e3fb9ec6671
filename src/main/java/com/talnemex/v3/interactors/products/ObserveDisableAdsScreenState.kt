/*
 * Works out the disable-ads screen state. Products come from the featured endpoint when the config
 * has a featured section, and from the full products list otherwise.
 * ObserveSubscriptionsAndProductsInteractor pairs them with the user's subscriptions. The screen
 * shows Subscribed if any listed product is already subscribed.
 */
package com.talnemex.v3.interactors.products

import com.talnemex.api.ApiSubscriptions
import com.talnemex.utils.ConfigManager
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contract.DisableAdsScreen
import com.talnemex.v3.interactors.subscriptions.ObserveSubscriptionsAndProductsInteractor
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.dto.subscriptions.ProductDto

class ObserveDisableAdsScreenState :
    ObservableInteractor<DisableAdsScreen.State, NoParams> {
    private val internalInteractor =
        ObserveSubscriptionsAndProductsInteractor {
            ConfigManager.getInstance().configAsync.toSingle()
                .flatMap {
                    it.content.featured?.let {
                        // startFrom is sent as a string, or as null when it is absent.
                        ApiSubscriptions().getFeaturedProducts(it.startFrom?.toString()).map {
                            // Reversing before distinctBy keeps the last occurrence of each id,
                            // and the result stays reversed: ids [a1, b, a2] give [a2, b].
                            it.asReversed().distinctBy { it.id }.map { ProductDto(it.id, it.name, null, it.description, it.plans) }
                        }
                    } ?: ApiSubscriptions().products
                }.map {
                    it.map { product ->
                        ProductItem.fromDto(product)
                    }
                }
        }

    /**
     * Loading is emitted first, until the first pair of subscriptions and products arrives.
     */
    override fun interact(params: NoParams) =
        internalInteractor.interact(params).map { (subscriptionItems, productItems) ->
            val subscriptionsProductIds = subscriptionItems.map { it.product.id }

            // One subscribed product among those offered is enough for Subscribed; otherwise all
            // the products are offered for purchase.
            if (productItems.any { it.id in subscriptionsProductIds }) {
                DisableAdsScreen.State.Subscribed
            } else {
                DisableAdsScreen.State.AvailableInProducts(productItems)
            }
        }.startWith(DisableAdsScreen.State.Loading)
}
