package com.talnemex.features.products

import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.SubscriptionItem

/** Where the user stands with a product. */
sealed class ProductStatus {
    /** Holds an active subscription to it. */
    data class Subscribed(val subscription: SubscriptionItem) : ProductStatus()

    /** A payment for the plan [planId] was made and is not paid yet. */
    data class SelectedPlan(val planId: String) : ProductStatus()

    /** Not subscribed; [error] is why the last payment for it failed, if one did. */
    data class Failure(val error: PaymentStatus.Error? = null) : ProductStatus()
}
