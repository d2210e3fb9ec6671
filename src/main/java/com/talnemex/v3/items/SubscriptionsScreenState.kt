package com.talnemex.v3.items

/** The user's subscriptions and the products still available to subscribe to. */
data class SubscriptionsScreenState(
    val subscriptions: List<SubscriptionItem>,
    val products: List<ProductItem>
)
