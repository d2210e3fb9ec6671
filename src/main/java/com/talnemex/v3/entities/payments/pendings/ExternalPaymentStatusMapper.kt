package com.talnemex.v3.entities.payments.pendings

import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.items.PaymentStatus
import rx.functions.Func1

/** A payment's server status as the status of its plan: paid is Subscribed, not yet paid is Pending, any other end is Idle. */
class ExternalPaymentStatusMapper(private val payment: PendingPayment) : Func1<PaymentDto, PaymentStatus> {
    override fun call(dto: PaymentDto): PaymentStatus = when (dto.status) {
        "paid" -> PaymentStatus.Subscribed
        null, "pending", "unpaid", "processing" -> PaymentStatus.Pending(payment.planId)
        else -> PaymentStatus.Idle
    }
}
