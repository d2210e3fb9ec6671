package com.talnemex.androidtv.screens.productSelection

import android.os.Bundle
import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.leanback.R
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem

/** The products the promo code "item" applies to, priced with it; choosing one opens its details with the promo. */
class ProductSelectionListFragment : ProductSelectionFragment() {
    private var promoCode: PromoCodeItem? = null

    override val promo: PromoCodeItem? get() = promoCode

    override suspend fun loadProducts(args: Bundle): List<ProductItem> {
        val promo = args.getSerializable("item") as PromoCodeItem
        promoCode = promo
        holder.setContent(title = promo.code, description = getString(R.string.choose_product))
        return ApiSubscriptions().products.await()
            .map { ProductItem.fromDto(it, promo) }
            .filter { product -> product.plans.any { it.promoPhase != null } }
    }
}
