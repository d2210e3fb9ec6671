/*
 * paymentId defaults to null, which both status lookups treat as still pending.
 */
package com.talnemex.v3.entities.payments.pendings

class PendingPayment(
        val planId: String,
        val productId: String,
        val paymentId: String? = null
)
