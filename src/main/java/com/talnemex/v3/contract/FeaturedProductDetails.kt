package com.talnemex.v3.contract

import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.FeaturedProductDetailsItem
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.SubscriptionItem

/** A featured product's page: its texts, plans, the user's subscription to it. */
object FeaturedProductDetails {
    interface View {
        val paymentFlow: PaymentFlow.View?

        val unsubscribeFlow: UnsubscribeFlow.View?

        fun showState(state: MayOfflineState<FeaturedProductDetailsItem?>)

        /** Leaves the products pages for the main screen. */
        fun closeProductsFlow()
    }

    interface Presenter {
        /** True when the back press was handled. */
        fun handleBackButton(): Boolean

        fun startPaymentFlow(plan: PlanItem)

        fun unsubscribe(subscription: SubscriptionItem)
    }
}
