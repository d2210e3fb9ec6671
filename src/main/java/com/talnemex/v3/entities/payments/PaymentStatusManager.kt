package com.talnemex.v3.entities.payments

import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.WithTimestamp
import rx.Observable
import rx.subjects.BehaviorSubject

/** The payment statuses of products (paid, pending, failed) as purchases report them, with when they last changed. */
object PaymentStatusManager {
    private val statuses = BehaviorSubject.create(WithTimestamp(0L, emptyMap<String, PaymentStatus>()))

    @JvmStatic
    fun setStatus(productId: String, status: PaymentStatus) {
        synchronized(this) {
            statuses.onNext(WithTimestamp(data = statuses.value.data + (productId to status)))
        }
    }

    /** The statuses of all products, now and after each change. */
    @JvmStatic
    fun observeProductsStatuses(): Observable<WithTimestamp<Map<String, PaymentStatus>>> = statuses.asObservable()

    /** The status of one product (Idle when none is known), now and after each change, with when it changed. */
    @JvmStatic
    fun observeProductStatus(productId: String): Observable<WithTimestamp<PaymentStatus>> =
        statuses.map { WithTimestamp(it.timestamp, it.data[productId] ?: PaymentStatus.Idle) }.distinctUntilChanged { a, b -> a.data == b.data }
}
