package com.talnemex.v3.dto.subscriptions

/**
 * GET /v1/purchases/plans.json: a plan that rents ([type] "tvod") or sells ("est") the content
 * [resourceId], with its phases and prices as a subscription plan has them.
 */
class RentPlanDto(
    val id: String = "",
    val name: String? = null,
    val type: String? = null,
    val resourceId: String? = null,
    val phases: List<PhaseDto>? = null
) {
    fun toPlanDto() = PlanDto(id = id, name = name, phases = phases)
}
