package com.talnemex.v3.contract

import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem

/** The promo products page: the products a promo code applies to, as they load. */
interface PromoProductsPageContract {
    fun showState(promoCode: PromoCodeItem, products: ContentState<List<ProductItem>>)
}
