package com.talnemex.v3.entities.payments

/** What a payment is for, by the id its status is kept under: a subscription product, or a content bought on its own. */
sealed class ProductIdentity {
    abstract val id: String

    data class Subscription(override val id: String) : ProductIdentity()

    data class Purchase(override val id: String) : ProductIdentity()
}
