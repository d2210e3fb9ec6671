package com.talnemex.features.products

import com.talnemex.api.ApiSubscriptions
import rx.Single

/** Names of the products whose plans can't be held together with a plan. */
class PlanConflictsApi {

    fun fetchConflicts(planId: String): Single<List<String>> =
        ApiSubscriptions().getConflictPlans(planId).map { plans -> plans.mapNotNull { it.product.name }.distinct() }

    companion object {
        val instance = PlanConflictsApi()
    }
}
