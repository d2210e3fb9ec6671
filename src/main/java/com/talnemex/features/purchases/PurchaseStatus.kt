package com.talnemex.features.purchases

import java.io.Serializable

/** How the user holds a content they paid for. */
sealed class PurchaseStatus : Serializable {
    /** Open through a subscription. */
    object Subscribed : PurchaseStatus()

    /** Bought for good. */
    object Purchased : PurchaseStatus()

    /** Rented for the time from [startDate] to [endDate]. */
    data class Rented(val startDate: PurchaseDate, val endDate: PurchaseDate) : PurchaseStatus()

    /** Rented, the rent running until [expiresAt]. */
    data class RentActive(val expiresAt: PurchaseDate) : PurchaseStatus()

    /** A day of a purchase as shown to the user. */
    data class PurchaseDate(val text: String) : Serializable

    companion object {
        /** A rent while it has an end ([Purchase.endsAt]), else a purchase for good. */
        fun of(purchase: Purchase): PurchaseStatus =
            purchase.expirationLabel?.let { RentActive(PurchaseDate(it)) } ?: Purchased
    }
}
