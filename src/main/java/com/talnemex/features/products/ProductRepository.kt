package com.talnemex.features.products

import com.talnemex.api.ApiSubscriptions
import com.talnemex.v3.entities.payments.SubscriptionsManager
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.SubscriptionItem
import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * The user's status for a product: the active subscription to it, else a payment for one of its
 * plans still waiting to be paid, else the last payment error. Loaded again whenever the
 * subscriptions change.
 */
class ProductRepository {

    fun observeProductStatus(productId: String): Observable<ProductStatus> =
        SubscriptionsManager.observeSubscriptionsChanged()
            .switchMap { ApiSubscriptions().getSubscriptions().toObservable() }
            .map { dtos -> SubscriptionItem.fromDtos(dtos, onlyActive = true).firstOrNull { it.product.id == productId } }
            .switchMap { subscription ->
                if (subscription != null) Observable.just<ProductStatus>(ProductStatus.Subscribed(subscription))
                else payments.map { it[productId].toProductStatus() }
            }
            .distinctUntilChanged()

    private fun PaymentStatus?.toProductStatus(): ProductStatus = when (this) {
        is PaymentStatus.Pending -> planId?.let { ProductStatus.SelectedPlan(it) } ?: ProductStatus.Failure()
        is PaymentStatus.Error -> ProductStatus.Failure(this)
        else -> ProductStatus.Failure()
    }

    companion object {
        /** The state of the last payment started in this run, by product id. */
        private val payments = BehaviorSubject.create(emptyMap<String, PaymentStatus>())

        @Synchronized
        fun setPaymentStatus(productId: String, status: PaymentStatus) {
            payments.onNext(payments.value + (productId to status))
        }
    }
}
