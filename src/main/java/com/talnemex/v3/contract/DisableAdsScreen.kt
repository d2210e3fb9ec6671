package com.talnemex.v3.contract

import com.talnemex.v3.items.ProductItem

/** The products that turn the ads off, or that the user already holds one. */
object DisableAdsScreen {
    sealed class State {
        object Loading : State()

        /** The user holds one of the products: the ads are off. */
        object Subscribed : State()

        data class AvailableInProducts(val products: List<ProductItem>) : State()
    }

    interface View {
        val paymentFlow: PaymentFlow.View?

        fun renderState(state: State)

        fun closeScreen()
    }

    interface Presenter {
        fun showDetails(product: ProductItem)

        fun startPaymentFlow(product: ProductItem)
    }
}
