/*
 * The view shows the content and its products and may expose a payment flow; the presenter opens a
 * product's details or starts its payment.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.ProductItem

/** The products that give access to a content. */
object ProductsByContent {
    interface View {
        val paymentFlow: PaymentFlow.View?

        fun showContentInfo(content: PlayableContent)

        fun showProducts(products: List<ProductItem>)
    }

    interface Presenter {
        fun showDetails(product: ProductItem)

        fun startPaymentFlow(product: ProductItem)
    }
}
