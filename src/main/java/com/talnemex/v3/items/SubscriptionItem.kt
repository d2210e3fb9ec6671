package com.talnemex.v3.items

import com.talnemex.difflist.Diffable
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import java.io.Serializable

/** A subscription of the user to a plan of [product]. */
data class SubscriptionItem(
    override val id: String,
    val product: NamedItem,
    val planId: String,
    val status: String?,
    val isAutoRenewable: Boolean,
    val endsAt: String?,
    val cancelingInProgress: Boolean = false,
    /** Bought outside the app (in-app store, operator); such a one can't be cancelled here. */
    val isExternal: Boolean = false,
    val tvIsAvailable: Boolean = true,
    /** The price of the current phase, as the server formats it. */
    val currentPrice: String? = null,
    /** The current phase is a free trial. */
    val isTrial: Boolean = false
) : Diffable, Serializable {

    val isActive: Boolean get() = status == STATUS_ACTIVE || status == STATUS_ON_HOLD

    /** An active subscription on hold (e.g. an unpaid renewal) grants no access. */
    val isAccessGranted: Boolean get() = status == STATUS_ACTIVE

    val isActiveOrAccessible: Boolean get() = isActive || isAccessGranted

    val canBeUnsubscribed: Boolean get() = isActive && isAutoRenewable && !isExternal

    val cancelable: Boolean get() = canBeUnsubscribed

    /** The last day of a subscription that won't renew. */
    val expirationLabel: String? get() = if (isAutoRenewable) null else endsAt?.substringBefore('T')

    val currentPriceLabel: String? get() = currentPrice?.takeIf { it.isNotEmpty() }

    /** The last day of a trial. */
    val trialExpirationLabel: String? get() = if (isTrial) endsAt?.substringBefore('T') else null

    /** The status line: the last day of one that won't renew, else the server's status. */
    fun createStatusMessage(): String? = expirationLabel ?: status

    companion object {
        const val STATUS_ACTIVE = "active"
        const val STATUS_ON_HOLD = "on_hold"

        @JvmStatic
        fun fromDto(dto: SubscriptionDto): SubscriptionItem = SubscriptionItem(
            id = dto.id,
            product = NamedItem.fromDto(dto.plan.product),
            planId = dto.plan.id,
            status = dto.status,
            isAutoRenewable = dto.autorenew?.enabled == true,
            endsAt = dto.endsAt,
            currentPrice = dto.phase?.billing?.price?.formatted,
            isTrial = dto.phase?.type == "trial"
        )

        /** With [onlyActive], the subscriptions that give or will give access only. */
        @JvmStatic
        @JvmOverloads
        fun fromDtos(dtos: List<SubscriptionDto>, onlyActive: Boolean = false): List<SubscriptionItem> =
            dtos.map { fromDto(it) }.filter { !onlyActive || it.isActiveOrAccessible }
    }
}
