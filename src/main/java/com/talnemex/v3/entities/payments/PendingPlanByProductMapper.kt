package com.talnemex.v3.entities.payments

import com.talnemex.v3.entities.payments.pendings.PendingPayment
import com.talnemex.v3.items.WithTimestamp

/** The plan of the product's pending payment (null when none), keeping the pendings' timestamp. */
class PendingPlanByProductMapper(private val productId: String) : (WithTimestamp<List<PendingPayment>>) -> WithTimestamp<String?> {
    override fun invoke(pendings: WithTimestamp<List<PendingPayment>>): WithTimestamp<String?> =
            WithTimestamp(pendings.timestamp, pendings.data.lastOrNull { it.productId == productId }?.planId)
}
