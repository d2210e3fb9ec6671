package com.talnemex.v3.items

import java.io.Serializable

/** The plans a product is sold under. */
data class ProductPlans(val plans: List<PlanItem>) : Serializable {

    /** The plan shown first: one with a free trial, else the cheapest. */
    fun getBestPlan(): PlanItem? = plans.firstOrNull { it.trialDuration != null }
        ?: plans.minByOrNull { it.mainPhasePrice }

    val formattedPrice: String? get() = getBestPlan()?.formattedPrice

    val hasMorePlans: Boolean get() = plans.size > 1
}
