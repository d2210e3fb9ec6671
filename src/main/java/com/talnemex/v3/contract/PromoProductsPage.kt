package com.talnemex.v3.contract

import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem

/** The phone's promo products page: the products an accepted promo code applies to. */
object PromoProductsPage {
    interface View {
        fun showState(promoCode: PromoCodeItem, products: MayOfflineOrLoading<List<ProductItem>>)
    }

    interface Presenter
}
