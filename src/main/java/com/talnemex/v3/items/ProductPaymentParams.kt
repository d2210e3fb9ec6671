package com.talnemex.v3.items

import com.talnemex.v3.items.payments.IndirectPaymentItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import java.io.Serializable

/**
 * One attempt to pay for a product, with what the user has already been through. [plan] is the
 * chosen plan (by default the product's best one); [paymentMethod] null when none is chosen yet.
 */
data class ProductPaymentParams(
        val product: ProductItem,
        val plan: PlanItem? = product.productPlans.getBestPlan(),
        val promo: PromoCodeItem? = null,
        val detailsShown: Boolean = false,
        val conflictsAccepted: Boolean = false,
        val warningShown: Boolean = false,
        val paymentMethod: PaymentMethodItem? = null,
        val pinValidated: Boolean = false
) : Serializable

/** The next step of a payment flow, with what must be accepted first or the page to pay on. */
data class ProductPaymentResponse(
        val params: ProductPaymentParams,
        val status: ProductPaymentStatus,
        val acceptanceRequirement: PaymentAcceptanceRequirement? = null,
        val data: IndirectPaymentItem? = null
) {
    val indirectPayment: IndirectPaymentItem? get() = data
}

/**
 * What the user must accept before paying for [product]: the price charged at once (null when no
 * warning is due) and the subscriptions the new one replaces (null when none).
 */
data class PaymentAcceptanceRequirement(
        val product: ProductItem,
        val immediatePaymentPrice: String?,
        val productsToUnsubscribe: List<String>?
)
