package com.talnemex.v3.items

import java.io.Serializable

/** The plans a product is sold under. */
data class ProductPlans(val plans: List<PlanItem>, val pending: PendingPaymentPlan? = null) : Serializable {

    /** The plan shown first: one with a free trial, else the cheapest. */
    fun getBestPlan(): PlanItem? = plans.firstOrNull { it.trialDuration != null }
        ?: plans.minByOrNull { it.mainPhasePrice }

    val formattedPrice: String? get() = getBestPlan()?.formattedPrice

    val hasMorePlans: Boolean get() = plans.size > 1

    /** The same plans with [pending] being paid. */
    fun withPending(pending: PendingPaymentPlan): ProductPlans = copy(pending = pending)

    /** A subscription can be cancelled unless a payment for one of the plans is under way. */
    val canUnsubscribe: Boolean get() = pending == null
}
