package com.talnemex.v3.entities.payments.pendings

import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.WithTimestamp
import rx.Completable
import rx.Observable
import rx.Single
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

/** A payment that stopped being pending, with the status it ended in. */
class CompletedPending(val payment: PendingPayment, val status: PaymentStatus)

/**
 * Payments made but not yet settled, one per product, whose status is asked of the server by
 * [getPaymentStatus]. While a payment is pending its product shows as Pending; once it settles it
 * is dropped and reported completed, and a payment that ended paid refreshes the subscriptions.
 */
abstract class ExternalPendingsManagerBase {
    private val pendings = BehaviorSubject.create(WithTimestamp(0L, emptyList<PendingPayment>()))
    private val completed = PublishSubject.create<WithTimestamp<CompletedPending>>()

    abstract fun getPaymentStatus(payment: PendingPayment): Single<PaymentStatus>

    fun observePendingPayments(): Observable<WithTimestamp<List<PendingPayment>>> = pendings.asObservable()

    fun observePaymentCompleted(): Observable<WithTimestamp<CompletedPending>> = completed.asObservable()

    /** A new payment of a product replaces the one pending for it. */
    @Synchronized
    fun addPending(payment: PendingPayment) {
        pendings.onNext(WithTimestamp(data = pendings.value.data.filter { it.productId != payment.productId } + payment))
        PaymentStatusManager.setStatus(payment.productId, PaymentStatus.Pending(payment.planId))
    }

    /** Asks the status of every pending payment once; those that settled are completed. */
    fun checkPendings(): Completable = Observable.from(pendings.value.data)
            .concatMap { payment -> getPaymentStatus(payment).toObservable().map { payment to it } }
            .filter { (_, status) -> status !is PaymentStatus.Pending }
            .doOnNext { (payment, status) -> complete(payment, status) }
            .toCompletable()

    @Synchronized
    private fun complete(payment: PendingPayment, status: PaymentStatus) {
        pendings.onNext(WithTimestamp(data = pendings.value.data - payment))
        PaymentStatusManager.setStatus(payment.productId, if (status is PaymentStatus.Error) status else PaymentStatus.Idle)
        if (status == PaymentStatus.Subscribed) SubscriptionsManager.onSubscriptionsChanged()
        completed.onNext(WithTimestamp(data = CompletedPending(payment, status)))
    }
}

/** Payments charged from this app (operator, saved card, promo code) that the server left unpaid; asked like external ones. */
object LocalPendingsManager : ExternalPendingsManagerBase() {
    override fun getPaymentStatus(payment: PendingPayment): Single<PaymentStatus> = ExternalPendingsManager.getPaymentStatus(payment)
}
