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
        object EulaRequired : NotAvailable()

        /** The user must sign in. */
        object AuthRequired : NotAvailable()

        /** Not shown here (region, platform). */
        object Blocked : NotAvailable()

        /** A purchase opens it. */
        data class Purchasable(val purchaseOptions: PurchaseOptions) : NotAvailable()
    }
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
    val buyPlan: PaymentPlan.RentPlan? = null
) : Serializable {
    val subscription: String? get() = productIds.firstOrNull()

    val hasMultipleOptions: Boolean
        get() = productIds.size + listOfNotNull(rentPlan, buyPlan).size > 1
}
