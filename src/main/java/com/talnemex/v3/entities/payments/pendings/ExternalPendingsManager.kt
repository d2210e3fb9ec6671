/*
 * Looks up an external pending payment's status by its paymentId.
 */
package com.talnemex.v3.entities.payments.pendings

import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.items.PaymentStatus
import rx.Single

object ExternalPendingsManager : ExternalPendingsManagerBase() {
    override fun getPaymentStatus(payment: PendingPayment): Single<PaymentStatus> =
            if (payment.paymentId != null) {
                ApiSubscriptions().getPayment(payment.paymentId)
                        .map(ExternalPaymentStatusMapper(payment))
            } else {
                // With no paymentId the elvis falls through, so the plan is reported as still
                // pending.
                null
            } ?: Single.just<PaymentStatus>(PaymentStatus.Pending(payment.planId))
}
