/*
 * Data holders for plans and their money: a ProductDto lists PlanDto, a plan lists PhaseDto, and a
 * phase's BillingDto holds MoneyDto amounts. SubscriptionDto and PaymentDto describe the user's
 * side. Only MoneyDto is Serializable, and RentPlanDto is turned into a PlanDto by its toPlanDto.
 */
package com.talnemex.v3.dto.subscriptions

import com.talnemex.v3.dto.NestedProductDto
import com.talnemex.v3.dto.NamedDto
import com.talnemex.v3.dto.PeriodDto
import java.io.Serializable

/** An amount in minor units of [currency]; [formatted] as the server writes it. */
class MoneyDto(val value: Long = 0, val currency: String? = null, val formatted: String = "") : Serializable

/**
 * One price for one kind of payment method, and paymentMethodType defaults to "".
 */
class PriceDto(val paymentMethodType: String = "", val money: MoneyDto = MoneyDto())

/**
 * price is the default amount, and prices may add amounts by payment method.
 */
class BillingDto(val price: MoneyDto = MoneyDto(), val prices: List<PriceDto>? = null)

/**
 * accessPeriod and duration are separate PeriodDto values, and either may be null.
 */
class PhaseDto(
    val type: String? = null,
    val billing: BillingDto = BillingDto(),
    val accessPeriod: PeriodDto? = null,
    val duration: PeriodDto? = null,
    val promos: List<NamedDto>? = null
)

/**
 * eligiblePhase is kept apart from phases, and RentPlanDto.toPlanDto leaves it and inAppSku null.
 */
class PlanDto(
    val id: String = "",
    val name: String? = null,
    val phases: List<PhaseDto>? = null,
    val eligiblePhase: PhaseDto? = null,
    val inAppSku: String? = null
)

/**
 * ImageDto is named in full because it lives in the dto package, which is not imported here.
 */
class ProductDto(
    val id: String = "",
    val name: String? = null,
    val type: String? = null,
    val description: String? = null,
    val plans: List<PlanDto>? = null,
    val images: List<com.talnemex.v3.dto.ImageDto>? = null
)

/** GET /v1/subscriptions.json: the plan (with its product) and phase the user is subscribed to. */
class SubscriptionDto(
    val id: String = "",
    val status: String? = null,
    val plan: NestedProductDto = NestedProductDto(),
    val phase: PhaseDto? = null,
    val autorenew: AutorenewDto? = null,
    val endsAt: String? = null
) {
    class AutorenewDto(val enabled: Boolean = false)
}

/**
 * A payment under an invoice, and url may be null.
 */
class PaymentDto(val id: String = "", val invoiceId: String? = null, val status: String? = null, val url: String? = null)
