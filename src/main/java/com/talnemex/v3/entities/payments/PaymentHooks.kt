package com.talnemex.v3.entities.payments

import com.talnemex.api.HttpError
import com.talnemex.api.util.OneItemResponse
import com.talnemex.data.subscriptions.InAppValidationData
import com.talnemex.v3.dto.subscriptions.PaymentDto
import com.talnemex.v3.entities.payments.pendings.InAppPendingsManager
import com.talnemex.v3.entities.payments.pendings.LocalPendingsManager
import com.talnemex.v3.entities.payments.pendings.PendingPayment
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

/** The promo code payment's answer read as a payment: the id and status under its "data". */
object PaymentObservableMapper : Func1<OneItemResponse<Any>, PaymentDto> {
    override fun call(response: OneItemResponse<Any>): PaymentDto {
        val data = response.data as? Map<*, *>
        return PaymentDto(
                id = data?.get("id") as? String ?: "",
                invoiceId = data?.get("invoice_id") as? String,
                status = data?.get("status") as? String
        )
    }
}

/** The product shows its plan as pending while the payment runs. */
class PayImmediateOnSubscribe(private val product: ProductItem, private val plan: PlanItem) : Action0 {
    override fun call() = PaymentStatusManager.setStatus(product.id, PaymentStatus.Pending(plan.id))
}

/** A paid payment refreshes the subscriptions; one the server left unpaid stays pending until it settles. */
class PayImmediateOnSuccess(private val product: ProductItem, private val plan: PlanItem) : Action1<PaymentDto> {
    override fun call(payment: PaymentDto) {
        if (payment.status == "paid") {
            PaymentStatusManager.setStatus(product.id, PaymentStatus.Idle)
            SubscriptionsManager.onSubscriptionsChanged()
        } else {
            LocalPendingsManager.addPending(PendingPayment(plan.id, product.id, payment.id))
        }
    }
}

/** A failed payment ends the pending state; a payment already running elsewhere is shown as that error. */
class PayImmediateOnError(private val product: ProductItem) : Action1<Throwable> {
    override fun call(error: Throwable) = PaymentStatusManager.setStatus(product.id, error.toPaymentStatus(null))
}

class ValidateInAppOnSubscribe(private val product: ProductItem, private val plan: PlanItem) : Action0 {
    override fun call() = PaymentStatusManager.setStatus(product.id, PaymentStatus.Pending(plan.id))
}

/** A validation the server still runs stays pending; any other answer refreshes the subscriptions, which tell the outcome. */
class ValidateInAppOnSuccess(private val product: ProductItem, private val plan: PlanItem) : Action1<InAppValidationData> {
    override fun call(validation: InAppValidationData) {
        if (validation.isPending) {
            InAppPendingsManager.addPending(PendingPayment(plan.id, product.id, validation.id))
        } else {
            PaymentStatusManager.setStatus(product.id, PaymentStatus.Idle)
            SubscriptionsManager.onSubscriptionsChanged()
        }
    }
}

class ValidateInAppOnError(private val product: ProductItem, private val plan: PlanItem) : Action1<Throwable> {
    override fun call(error: Throwable) = PaymentStatusManager.setStatus(product.id, error.toPaymentStatus(plan.id))
}

private fun Throwable.toPaymentStatus(planId: String?): PaymentStatus =
        if (this is HttpError && hasError("payment_in_progress")) PaymentStatus.Error(PaymentStatus.Reason.IN_PROGRESS, planId)
        else PaymentStatus.Idle
