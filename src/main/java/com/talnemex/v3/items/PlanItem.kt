/*
 * Builds a display plan from its DTO, picking the evergreen phase as the main phase, the phase
 * that carries the promo code as the promo phase, and the eligible phase as the first phase.
 * Derived members then decide what to show: trial wording before the main price, and the promo
 * phase before the main phase.
 */
package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.difflist.Diffable
import com.talnemex.lib.R
import com.talnemex.utils.ConfigManager
import com.talnemex.v3.dto.subscriptions.PlanDto
import java.io.Serializable

data class PlanItem(
        val name: String,
        override val id: String,
        private val mainPhase: PhaseItem?,
        val firstPhase: PhaseItem?,
        val promoPhase: PhaseItem?,
        val promo: PromoCodeItem?,
        val inAppSku: String?
) : Diffable, Serializable {
    /**
     * Checks run in order: hidden prices, then a trial, then the main phase's minimum price; the
     * result is null when there is neither a trial nor a main phase.
     */
    val formattedPrice: String? get() {
        val app = TvApplication.getInstance()
        val value = when {
            ConfigManager.getInstance().config.needHideAllPrices -> app.getString(R.string.subscribe)
            trialDuration != null -> app.getString(R.string.free_but)
            else -> mainPhase?.minFormattedPrice
        }
        return value
    }

    val mainPhasePrice: Long
        get() = mainPhase?.minPrice ?.value ?: 0

    /**
     * Computed once at construction, so the config is read then; a first phase that is not a trial
     * gives null.
     */
    val trialDuration: PeriodItem? = firstPhase?.let { phase ->
        if (phase.isTrial && !ConfigManager.getInstance().config.needHideAllPrices) phase
        else null
    }?.duration

    val primaryPhase: PhaseItem? = promoPhase ?: mainPhase

    /**
     * Compares only the two minimum price values, not the per-method prices.
     */
    fun hasDifferentPromoPrice() = promoPhase != null && mainPhase != null &&
            promoPhase.minPrice.value != mainPhase.minPrice.value

    companion object {
        fun fromDto(data: PlanDto, promo: PromoCodeItem? = null): PlanItem {
            val id = data.id
            val name = data.name ?: ""
            // Every phase is converted first, then the first evergreen phase is kept.
            val mainPhase = data.phases
                    ?.map { PhaseItem.fromDto(it) }
                    ?.firstOrNull { it.type == PhaseType.EVERGREEN }
            val promoPhase = if (promo != null) {
                // Picks the first phase whose promos list includes the promo's id; a phase with no
                // promos list never matches.
                data.phases?.firstOrNull { dto ->
                    dto.promos?.any { phaseCode -> phaseCode.id == promo.id } ?: false
                }?.let { PhaseItem.fromDto(it) }
            } else null
            val nextEligibleActivationPeriod = data.eligiblePhase?.let { PhaseItem.fromDto(it) }
            return PlanItem(name, id, mainPhase, nextEligibleActivationPeriod, promoPhase, promo, data.inAppSku)
        }
    }
}
