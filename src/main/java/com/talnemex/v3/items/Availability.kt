package com.talnemex.v3.items

import java.io.Serializable

/** Whether the user may watch a content now, and what opens it when not. */
sealed class Availability : Serializable {
    /** True when playback must start from the beginning, not the saved position. */
    open val shouldStartFromBeginning: Boolean get() = false

    /** Not checked yet. */
    object Unknown : Availability()

    /**
     * The user may watch it: with a PIN first when [pinRequired]; from the beginning (not from the
     * saved position) when [shouldStartFromBeginning]; [free] when no purchase gives the access.
     */
    data class Available(
        val pinRequired: Boolean = false,
        override val shouldStartFromBeginning: Boolean = false,
        val free: Boolean = true
    ) : Availability() {
        /** True when [other] gave the same access (so playback need not restart). */
        fun hasSameAccess(other: Availability): Boolean =
            other is Available && other.free == free && other.pinRequired == pinRequired
    }

    sealed class NotAvailable : Availability() {
        /** The user must accept the EULA to watch. */
        object EulaRequired : NotAvailable(), LicenseRequiredState

        /** The user must sign in. */
        object AuthRequired : NotAvailable(), PurchaseState.SignInRequiredState

        /** Not shown here (region, platform). */
        object Blocked : NotAvailable(), UnavailableState {
            override val message: String? get() = null
        }

        /** A purchase opens it. */
        data class Purchasable(val purchaseOptions: PurchaseOptions) : NotAvailable(), PurchaseState.BuyState
    }

    /** The states the player's blocking dialog tells apart (BlockingUiHolderStateResolver). */
    interface PurchaseState {
        interface BuyState : PurchaseState

        interface SignInRequiredState : PurchaseState
    }

    interface UnavailableState {
        /** The server's reason, when it gave one. */
        val message: String?
    }

    interface LicenseRequiredState

    /** The viewer has not said yet whether they are of age ([ageLimit]). */
    data class AdultQuestionState(val ageLimit: Int) : NotAvailable()

    /** The viewer said not to be of age ([ageLimit]). */
    data class AdultMessageState(val ageLimit: Int) : NotAvailable()

    /** The subscription that opens it is held. */
    object SubscriptionHeldState : NotAvailable()

    /** Not on this platform; it is on [availableOn]. */
    data class AvailableOnState(val availableOn: List<String>) : NotAvailable()
}

/**
 * How a content can be bought: the products (subscriptions) that open it, a rent (TVOD) or a buy
 * (EST) plan, and a direct [price] with its [paymentPlan] where there is one.
 */
data class PurchaseOptions(
    val productIds: List<String>,
    val price: String? = null,
    val paymentPlan: PaymentPlan? = null,
    val rentPlan: PaymentPlan.RentPlan? = null,
    val buyPlan: PaymentPlan.RentPlan? = null,
    /** The seasons of a series that are sold one by one. */
    val seasonsOptions: List<ContentToPurchase.Season> = emptyList(),
    /** Where the latest payment for one of these options stands; null when none was made. */
    val status: PaymentStatus? = null
) : Serializable {
    val subscription: String? get() = productIds.firstOrNull()

    val hasMultipleOptions: Boolean
        get() = productIds.size + listOfNotNull(rentPlan, buyPlan, seasonsOptions.takeIf { it.isNotEmpty() }).size > 1

    /** True when nothing is offered: no product, no direct price, no rent or buy plan, no season. */
    val isEmpty: Boolean
        get() = productIds.isEmpty() && price == null && rentPlan == null && buyPlan == null && seasonsOptions.isEmpty()

    /**
     * These options with the status of their latest payment among [statuses] (by product or
     * content id): the status of one of the products, or a pending or failed payment of the rent or
     * buy plan.
     */
    fun withStatuses(statuses: Map<String, PaymentStatus>): PurchaseOptions {
        val planIds = listOfNotNull(rentPlan?.id, buyPlan?.id)
        val status = statuses.entries.firstOrNull { (id, status) ->
            id in productIds || when (status) {
                is PaymentStatus.Pending -> status.planId in planIds
                is PaymentStatus.Error -> status.planId in planIds
                else -> false
            }
        }?.value
        return copy(status = status)
    }
}
