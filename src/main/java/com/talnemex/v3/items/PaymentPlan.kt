package com.talnemex.v3.items

import java.io.Serializable

/** A way to buy access: a subscription to a product, or the rent or purchase of one piece of content. */
sealed class PaymentPlan : Serializable {
    abstract val id: String
    abstract val name: String

    data class SubscriptionPlan(override val id: String, override val name: String) : PaymentPlan()

    data class RentPlan(override val id: String, override val name: String, val type: Type) : PaymentPlan() {
        /** TVOD: rented for a while; EST: bought for good. */
        enum class Type { TVOD, EST }
    }
}
