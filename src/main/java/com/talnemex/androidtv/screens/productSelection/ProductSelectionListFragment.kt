package com.talnemex.androidtv.screens.productSelection

import android.os.Bundle
import com.talnemex.androidtv.fragment.GuidedStepFragment
import com.talnemex.androidtv.mvp.view.PromoProductsPageView
import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem

/**
 * The products the promo code "item" applies to, priced with it, shown by [PromoProductsPageView];
 * choosing one opens its details with the promo.
 */
class ProductSelectionListFragment : GuidedStepFragment() {
    override fun onStepCreated(args: Bundle) {
        val promo = args.getSerializable("item") as PromoCodeItem
        val view = PromoProductsPageView(holder, router)
        view.showState(promo, ContentState.Loading)
        launchStep {
            val products = ApiSubscriptions().getPromoProducts(promo.id).await().map { ProductItem.fromDto(it, promo) }
            view.showState(promo, ContentState.Loaded(products))
        }
    }
}
