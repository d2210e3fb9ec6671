/*
 * Builds the payment-methods screen content for one product and plan by combining three streams:
 * payment methods, names of products whose plans conflict with this plan, and a live payment
 * status that merges subscription refreshes with the product's payment status.
 */
package com.talnemex.v3.interactors.payment

import com.talnemex.api.ApiSubscriptions
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.payments.PaymentMethodsManager
import com.talnemex.v3.entities.payments.PaymentStatusManager
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.items.WithTimestamp
import com.talnemex.v3.items.payments.PaymentMethodsContent
import rx.Observable

class ObservePaymentMethodsScreenInteractor(
    val product: ProductItem,
    val plan: PlanItem
) : ObservableInteractor<PaymentMethodsContent, NoParams> {
    override fun interact(params: NoParams): Observable<PaymentMethodsContent> {
        // Conflicting plans are reduced to unique product names and cached so later subscribers
        // reuse one request.
        val conflicts = ApiSubscriptions()
            .getConflictPlans(plan.id)
            .map { it.map { it.product.name }.distinct() }
            .toObservable()
            .cache()

        val methods = PaymentMethodsManager
            .getMethods(plan)
            .toObservable()

        val pending = PaymentStatusManager.observeProductStatus(product.id)
        var prevPending: PaymentStatus.Pending? = null
        val observeStatus = Observable
            .combineLatest(
                SubscriptionsManager.observeSubscriptionsChanged()
                    .switchMap { timestamp ->
                        ApiSubscriptions().getSubscriptions()
                            .map { it ->
                                val toList = SubscriptionItem
                                    .fromDtos(it)
                                    .filter { it.planId == plan.id }
                                // Any active or accessible subscription for this plan counts as
                                // subscribed; an empty list gives false.
                                toList.any { it.isActiveOrAccessible }
                            }
                            .map { WithTimestamp(timestamp, it) }
                            .toObservable()
                    },
                pending
            ) { subscription, paymentStatus ->
                prevPending = paymentStatus.data as? PaymentStatus.Pending ?: prevPending
                // Precedence is subscription, then error, then held pending, then the raw status.
                val status = when {
                    subscription.data -> PaymentStatus.Subscribed
                    paymentStatus.data is PaymentStatus.Error -> paymentStatus.data
                    // Pending at t=5, subscription check at t=3, then a non-pending status at t=7:
                    // because 3<7 the screen stays Pending until a subscription check newer than
                    // t=7 arrives.
                    prevPending != null && subscription.timestamp < paymentStatus.timestamp -> prevPending!!
                    else -> paymentStatus.data
                }
                // Only a Pending result is carried forward, so Subscribed or Error clears the held
                // state.
                prevPending = status as? PaymentStatus.Pending

                status
            }
            .distinctUntilChanged()

        // Nothing is emitted until all three streams have produced a value; each later status
        // change re-emits with the latest methods and conflicts.
        return Observable.combineLatest(
            methods,
            conflicts,
            observeStatus
        ) { methodsData, conflictsData, statusData ->
            PaymentMethodsContent(
                plan = plan,
                product = product,
                paymentMethods = methodsData,
                conflictNames = conflictsData.filterNotNull(),
                status = statusData
            )
        }
    }
}
