package com.talnemex.v3.items

import com.talnemex.data.subscriptions.PaymentMethodData
import com.talnemex.difflist.WithId
import java.io.Serializable

/** A bank card the user has bound for payments. */
data class CardItem(
    override val id: String,
    val last4: String,
    val brand: String
) : WithId, Serializable {

    companion object {
        /** Null for a payment method that is not a card (it has no card number). */
        fun fromData(data: PaymentMethodData): CardItem? =
            data.last4?.let { CardItem(data.id, it, data.brand ?: data.title.orEmpty()) }
    }
}
