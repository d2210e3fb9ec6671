/*
 * Wraps a plan item and reuses the plan's id as its own id.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.WithId

data class PendingPaymentPlan(val plan: PlanItem) : WithId {
    override val id = plan.id
}
