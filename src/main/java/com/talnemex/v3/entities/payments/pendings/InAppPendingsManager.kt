/*
 * Checks an in-app pending payment's validation status by paymentId.
 */
package com.talnemex.v3.entities.payments.pendings

import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.items.PaymentStatus
import rx.Single

object InAppPendingsManager : ExternalPendingsManagerBase() {
    override fun getPaymentStatus(payment: PendingPayment): Single<PaymentStatus> =
            if (payment.paymentId != null) {
                ApiSubscriptions().getInAppValidationStatus(payment.paymentId)
                        .map { if (it.isPending) PaymentStatus.Pending(payment.planId) else PaymentStatus.Subscribed }
            } else {
                null
            } ?: Single.just<PaymentStatus>(PaymentStatus.Pending(payment.planId))
}
