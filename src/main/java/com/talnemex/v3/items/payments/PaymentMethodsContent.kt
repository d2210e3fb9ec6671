/*
 * Bundles a chosen plan and product with its payment methods, conflict names and payment status as
 * one value.
 */
package com.talnemex.v3.items.payments

import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductItem

/**
 * As a data class, equal field values compare equal and copy() can change one field.
 */
data class PaymentMethodsContent(
    val plan: PlanItem,
    val product: ProductItem,
    val paymentMethods: List<PaymentMethodItem>,
    val conflictNames: List<String>,
    val status: PaymentStatus
)
