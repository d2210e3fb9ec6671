package com.talnemex.v3.contract

import androidx.annotation.StringRes
import com.talnemex.v3.items.PromoCodeItem

/** Entering a promo code: an accepted code leads to the products it applies to. */
object PromoCodePage {
    interface View {
        fun showCode(code: String)

        fun showProgress(show: Boolean)

        fun showError(@StringRes errorRes: Int)

        fun showPromoProducts(promo: PromoCodeItem)
    }

    interface Presenter {
        fun activate(code: String)
    }
}
