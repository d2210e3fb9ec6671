package com.talnemex.features.purchases

import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.items.PlanItem
import java.util.Locale

/** Loads the plans that rent (TVOD) or sell for good (EST) one piece of content. */
object GetRentPlans {
    suspend fun load(contentId: String, type: PaymentPlan.RentPlan.Type): List<PaymentPlan.RentPlan> =
        loadFor(listOf(contentId), type)[contentId].orEmpty()

    /** The plans of each of [contentIds] of this [type], by content id; a content without plans is left out. */
    suspend fun loadFor(contentIds: List<String>, type: PaymentPlan.RentPlan.Type): Map<String, List<PaymentPlan.RentPlan>> =
        ApiSubscriptions().getRentPlans(contentIds, type.name.lowercase(Locale.ROOT)).await()
            .filter { it.resourceId != null }
            .groupBy({ it.resourceId!! }) { dto ->
                val plan = PlanItem.fromDto(dto.toPlanDto())
                PaymentPlan.RentPlan(dto.id, plan.name, type, plan)
            }
}
