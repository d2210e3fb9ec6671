package com.talnemex.analytics

import com.talnemex.v3.items.payments.CashPaymentMethod
import com.talnemex.v3.items.payments.ExistingCardPaymentMethodItem
import com.talnemex.v3.items.payments.ExternalPaymentMethod
import com.talnemex.v3.items.payments.InAppPaymentMethod
import com.talnemex.v3.items.payments.NewCardPaymentMethod
import com.talnemex.v3.items.payments.OperatorPaymentMethodItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.items.payments.PromoPaymentMethodItem

/** How a payment is made, as analytics names it. */
enum class PaymentMethodType(val key: String) {
    CARD("card"), SAVED_CARD("saved_card"), OPERATOR("operator"), CASH("cash"), PROMO_CODE("promo_code"),
    IN_APP("in_app"), EXTERNAL("external")
}

/** Null for no method. */
fun PaymentMethodItem?.toPaymentMethodType(): PaymentMethodType? = when (this) {
    null -> null
    is NewCardPaymentMethod -> PaymentMethodType.CARD
    is ExistingCardPaymentMethodItem -> PaymentMethodType.SAVED_CARD
    is OperatorPaymentMethodItem -> PaymentMethodType.OPERATOR
    is CashPaymentMethod -> PaymentMethodType.CASH
    is PromoPaymentMethodItem -> PaymentMethodType.PROMO_CODE
    is InAppPaymentMethod -> PaymentMethodType.IN_APP
    is ExternalPaymentMethod -> PaymentMethodType.EXTERNAL
}

/** A rent or purchase of content is being paid ([isSeason] for a season of a series). */
fun rentPaymentEvent(method: PaymentMethodType, planName: String?, isSeason: Boolean, promoCode: String?) =
    AnalyticsEvent(
        "rent_payment",
        mapOf("method" to method.key, "plan" to planName, "season" to isSeason, "promo_code" to promoCode)
    )

/** A subscription to a product is being paid. */
fun subscriptionPaymentEvent(productName: String?, method: PaymentMethodType, isPeriodic: Boolean, withPromoCode: Boolean) =
    AnalyticsEvent(
        "subscription_payment",
        mapOf("product" to productName, "method" to method.key, "periodic" to isPeriodic, "promo" to withPromoCode)
    )
