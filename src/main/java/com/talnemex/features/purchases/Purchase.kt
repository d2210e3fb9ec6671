package com.talnemex.features.purchases

import com.talnemex.difflist.Diffable
import com.talnemex.v3.dto.subscriptions.PurchaseDto
import com.talnemex.v3.items.NamedItem
import java.io.Serializable

/** A rent or purchase of the user: the content, the product it was bought through, and when access ends. */
data class Purchase(
    override val id: String,
    val content: NamedItem,
    val product: NamedItem,
    val planId: String,
    val endsAt: String?
) : Diffable, Serializable {
    /** The last day of access; null for content bought for good. */
    val expirationLabel: String? get() = endsAt?.substringBefore('T')

    companion object {
        fun fromDto(dto: PurchaseDto) = Purchase(
            id = dto.id,
            content = NamedItem.fromDto(dto.movie),
            product = NamedItem.fromDto(dto.plan.product),
            planId = dto.plan.id,
            endsAt = dto.endsAt
        )
    }
}
