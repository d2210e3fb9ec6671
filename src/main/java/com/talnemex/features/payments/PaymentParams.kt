package com.talnemex.features.payments

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.items.payments.PaymentMethodItem

/**
 * One attempt to pay, with what the user has already been through: conflicts accepted, the
 * immediate charge warning shown, the details page shown, the pin checked.
 */
data class PaymentParams(
    val paymentInfo: PaymentInfo,
    val conflictsAccepted: Boolean,
    val warningShown: Boolean,
    val detailsShown: Boolean,
    val pinChecked: Boolean = false
) {
    /** What is paid for, and how. */
    sealed class PaymentInfo {
        abstract val method: PaymentMethodItem?

        /** The rent or purchase of one piece of content. */
        data class Rent(
            val plan: PaymentPlan.RentPlan,
            val purchase: ContentToPurchase,
            override val method: PaymentMethodItem
        ) : PaymentInfo() {
            val paymentMethod: PaymentMethodItem get() = method
        }

        /** A subscription to a plan of a product; [hasAdditionalPlans] when the product offers other plans to choose from. */
        data class Subscription(
            val hasAdditionalPlans: Boolean,
            val productName: String?,
            val productId: String,
            val plan: PlanItem,
            override val method: PaymentMethodItem?,
            val promoCode: PromoCodeItem?
        ) : PaymentInfo()
    }
}
