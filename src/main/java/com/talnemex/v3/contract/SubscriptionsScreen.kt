/*
 * The view renders one ScreenState of SubscriptionsScreenState at a time through showState. It
 * also exposes a router and two nullable flow views for the presenter to use, and the presenter
 * receives the user's choices of subscriptions and products.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.SubscriptionsScreenState
import com.talnemex.v3.navigation.Router

/** The user's subscriptions and the products to subscribe to. */
object SubscriptionsScreen {
    interface View {
        val router: Router

        /**
         * Both flow views are nullable, so a view may offer no payment or unsubscribe flow, and
         * callers must handle null.
         */
        val paymentFlow: PaymentFlow.View?

        val unsubscribeFlow: UnsubscribeFlow.View?

        fun showState(state: ScreenState<SubscriptionsScreenState>)
    }

    interface Presenter {
        fun showDetails(item: SubscriptionItem)

        /**
         * Overloaded by argument type: a SubscriptionItem opens the details of something already
         * subscribed, and a ProductItem the details of something offered.
         */
        fun showDetails(product: ProductItem)

        fun startPaymentFlow(product: ProductItem)

        fun unsubscribe(item: SubscriptionItem)
    }
}
