/*
 * Builds a payment that is finished on a web page, from the server's answer. Each factory pairs
 * one indirect method with the plan and the product. The factories taking a PaymentDto use its
 * url, with a null url becoming empty; externalPayment uses the form's url and marks the payment
 * external.
 */
package com.talnemex.v3.items.payments

import com.talnemex.v3.dto.ExternalPaymentFormDto
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import java.io.Serializable

/** A payment begun on the server and finished on a page at [url]: in the app, or in the browser when [isExternal]. */
data class IndirectPaymentItem(
    val method: IndirectPaymentMethodItem,
    val plan: PlanItem,
    val product: ProductItem,
    val url: String,
    val isExternal: Boolean = false
) : Serializable {

    companion object {
        /**
         * An empty url here leads CashPaymentPresenter to show no page instead of loading one.
         */
        fun mellatPayment(payment: PaymentDto, method: MellatNewCardPayment, plan: PlanItem, product: ProductItem) =
            IndirectPaymentItem(method, plan, product, payment.url.orEmpty())

        fun newCardPayment(payment: PaymentDto, method: NewCardPaymentMethod, plan: PlanItem, product: ProductItem) =
            IndirectPaymentItem(method, plan, product, payment.url.orEmpty())

        fun cashPayment(payment: PaymentDto, method: CashPaymentMethod, plan: PlanItem, product: ProductItem) =
            IndirectPaymentItem(method, plan, product, payment.url.orEmpty())

        /**
         * Only this factory sets isExternal, so only payments built from an external form open in
         * the browser.
         */
        fun externalPayment(form: ExternalPaymentFormDto, method: ExternalPaymentMethod, plan: PlanItem, product: ProductItem) =
            IndirectPaymentItem(method, plan, product, form.url, isExternal = true)
    }
}
