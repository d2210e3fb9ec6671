/*
 * Holds one state that starts as Loading and is shown with the promo on every attach. Products are
 * requested only while the state is still Loading, so a re-attached view reuses the loaded list or
 * the Offline state.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.ApiSubscriptions
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.PromoProductsPage
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem

/** Loads the server's products for the promo code, priced with its discount. */
class PromoProductsPagePresenter(private val promo: PromoCodeItem) : MvpPresenter<PromoProductsPage.View>(), PromoProductsPage.Presenter {
    private var state: MayOfflineOrLoading<List<ProductItem>> = MayOfflineOrLoading.loading()

    override fun onViewAttached() {
        super.onViewAttached()
        viewContract?.showState(promo, state)
        if (state is MayOfflineOrLoading.Loading) {
            runWhileViewAttached(ApiSubscriptions().getPromoProducts(promo.id).toTask({
                // Any failure becomes Offline, and no later attach retries it.
                show(MayOfflineOrLoading.Offline())
            }) { products -> show(MayOfflineOrLoading.content(products.map { ProductItem.fromDto(it, promo) })) })
        }
    }

    private fun show(newState: MayOfflineOrLoading<List<ProductItem>>) {
        state = newState
        viewContract?.showState(promo, state)
    }
}
