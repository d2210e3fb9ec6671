package com.talnemex.v3.contract

import com.talnemex.v3.items.payments.IndirectPaymentItem

/** A payment made on the payment provider's page: the plan above the page. */
object ExternalPayment {
    interface View {
        fun showPayment(payment: IndirectPaymentItem)
    }

    interface Presenter
}
