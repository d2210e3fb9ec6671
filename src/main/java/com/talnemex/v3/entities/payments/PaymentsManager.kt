/*
 * Pays invoices and validates in-app purchases through the subscriptions API, attaching subscribe,
 * success and error hooks for the product and plan. Both paths end as a Completable passed through
 * keepAliveWhenUnsubscribed.
 */
package com.talnemex.v3.entities.payments

import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.keepAliveWhenUnsubscribed
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.payments.ExistingCardPaymentMethodItem
import com.talnemex.v3.items.payments.OperatorPaymentMethodItem
import com.talnemex.v3.items.payments.PaymentMethodItem
import com.talnemex.v3.items.payments.PromoPaymentMethodItem
import rx.Completable

object PaymentsManager {

    /**
     * The method's subtype picks the API call, and the promo result is mapped with
     * PaymentObservableMapper before the shared hooks. An unsupported method throws as soon as
     * payImmediate is called, not when the Completable is subscribed.
     */
    fun payImmediate(product: ProductItem, plan: PlanItem, method: PaymentMethodItem, invoiceId: String): Completable =
            when (method) {
                is OperatorPaymentMethodItem -> ApiSubscriptions().payOperator(invoiceId)
                is ExistingCardPaymentMethodItem -> ApiSubscriptions().payExistingCard(invoiceId, method.id)
                is PromoPaymentMethodItem -> ApiSubscriptions().payByPromo(invoiceId).map(PaymentObservableMapper)
                else -> throw IllegalArgumentException("Immediate payment is not supported")
            }.doOnSubscribe(PayImmediateOnSubscribe(product, plan))
                    .doOnSuccess(PayImmediateOnSuccess(product, plan))
                    .doOnError(PayImmediateOnError(product))
                    .toCompletable()
                    .keepAliveWhenUnsubscribed()


    /**
     * The hooks need both product and plan. If either is null, validation still runs but no hook
     * is attached.
     */
    fun validateInApp(data: String, signature: String, product: ProductItem?, plan: PlanItem?): Completable =
            ApiSubscriptions().validateInApp(data, signature)
                    .toSingle()
                    .let { source ->
                        if (product != null && plan != null) {
                            source
                                    .doOnSubscribe(ValidateInAppOnSubscribe(product, plan))
                                    .doOnSuccess(ValidateInAppOnSuccess(product, plan))
                                    .doOnError(ValidateInAppOnError(product, plan))
                        } else {
                            source
                        }
                    }
                    .toCompletable()
                    .keepAliveWhenUnsubscribed()

}
