package com.talnemex.v3.entities.payments

import com.talnemex.features.payments.PaymentParams.PaymentInfo
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem
import rx.Completable

/**
 * Has the server check a store purchase (its signed data). When the product and plan it was bought
 * for are known, the product's payment status follows the check.
 */
object PurchaseValidator {
    fun validate(data: String, signature: String, identity: ProductIdentity?, plan: PaymentPlan?, info: PaymentInfo?): Completable {
        val subscription = info as? PaymentInfo.Subscription
        val planItem = subscription?.plan?.takeIf { it.id == plan?.id }
                ?: plan?.let { PlanItem(it.name, it.id, null, null, null, null, null) }
        val product = identity?.let { ProductItem(it.id, subscription?.productName, listOfNotNull(planItem)) }
        return PaymentsManager.validateInApp(data, signature, product, planItem)
    }
}
