/*
 * Combines pending-payment state from the local, external and in-app sources into single streams.
 * Completion events from every source are merged as they arrive, while pending lists are joined
 * with combineLatest, so nothing is emitted until each of the three sources has emitted once.
 */
package com.talnemex.v3.entities.payments

import com.talnemex.v3.entities.payments.pendings.CompletedPending
import com.talnemex.v3.entities.payments.pendings.ExternalPendingsManager
import com.talnemex.v3.entities.payments.pendings.InAppPendingsManager
import com.talnemex.v3.entities.payments.pendings.LocalPendingsManager
import com.talnemex.v3.entities.payments.pendings.PendingPayment
import com.talnemex.v3.items.WithTimestamp
import rx.Observable

object PaymentPendingsManager {

    fun observePaymentCompleted(): Observable<WithTimestamp<CompletedPending>> {
        return Observable.merge(
                LocalPendingsManager.observePaymentCompleted(),
                ExternalPendingsManager.observePaymentCompleted(),
                InAppPendingsManager.observePaymentCompleted()
        )
    }

    /**
     * Maps each combined snapshot for the given product and drops a result equal to the previous
     * one, so subscribers see only changes, as judged by WithTimestamp's equals.
     */
    fun observePendingPlanByProduct(productId: String): Observable<WithTimestamp<String?>> =
            observePendingProducts().map { PendingPlanByProductMapper(productId)(it) }.distinctUntilChanged()

    // Joins the pendings of all sources, stamped with the newest of their timestamps
    fun observePendingProducts(): Observable<WithTimestamp<List<PendingPayment>>> =
            Observable.combineLatest(
                    LocalPendingsManager.observePendingPayments(),
                    ExternalPendingsManager.observePendingPayments(),
                    InAppPendingsManager.observePendingPayments()
            ) { local, external, inApp ->
                WithTimestamp(
                        Math.max(local.timestamp, Math.max(external.timestamp, inApp.timestamp)),
                        local.data + external.data + inApp.data
                )
            }
}
