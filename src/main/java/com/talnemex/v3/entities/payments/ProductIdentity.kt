package com.talnemex.v3.entities.payments

/** What a store purchase was bought for. */
sealed class ProductIdentity {
    abstract val id: String

    /** A subscription to the product [productId]. */
    data class Subscription(val productId: String) : ProductIdentity() {
        override val id: String get() = productId
    }
}
