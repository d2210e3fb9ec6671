package com.talnemex.v3.entities.payments.pendings

import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.WithTimestamp
import java.util.concurrent.TimeUnit
import rx.Completable
import rx.Observable
import rx.Single
import rx.Subscription
import rx.schedulers.Schedulers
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

    fun observePaymentCompleted(): Observable<WithTimestamp<CompletedPending>> = completed.onBackpressureBuffer()

    private var polling: Subscription? = null

    /** A new payment of a product replaces the one pending for it. The server is asked again every [POLL_SECONDS] while any is pending. */
    @Synchronized
    fun addPending(payment: PendingPayment) {
        pendings.onNext(WithTimestamp(data = pendings.value.data.filter { it.productId != payment.productId } + payment))
        PaymentStatusManager.setStatus(payment.productId, PaymentStatus.Pending(payment.planId))
        if (polling?.isUnsubscribed != false) {
            polling = Observable.interval(POLL_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                    .onBackpressureDrop()
                    .concatMap { checkPendings().onErrorComplete().toObservable<Unit>() }
                    .takeUntil(pendings.filter { it.data.isEmpty() })
                    .subscribe()
        }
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

    private companion object {
        const val POLL_SECONDS = 15L
    }
}

/** Payments charged from this app (operator, saved card, promo code) that the server left unpaid; asked like external ones. */
object LocalPendingsManager : ExternalPendingsManagerBase() {
    override fun getPaymentStatus(payment: PendingPayment): Single<PaymentStatus> = ExternalPendingsManager.getPaymentStatus(payment)
}
