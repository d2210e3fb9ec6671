package com.talnemex.v3.items

import com.talnemex.difflist.Diffable
import java.io.Serializable

/** A way to buy access: a subscription to a product, or the rent or purchase of one piece of content. */
sealed class PaymentPlan : Serializable {
    abstract val id: String
    abstract val name: String

    data class SubscriptionPlan(override val id: String, override val name: String) : PaymentPlan()

    data class RentPlan(
        override val id: String,
        override val name: String,
        val type: Type,
        /** The plan's phases and prices, as the server sells it; null when only its id and name are known. */
        val planItem: PlanItem? = null
    ) : PaymentPlan(), Diffable {
        /** The price the plan is sold at, formatted with its period. */
        val price: String? get() = planItem?.formattedPrice

        /** TVOD: rented for a while; EST: bought for good. */
        enum class Type { TVOD, EST }
    }
}
