package com.talnemex.v3.items

/**
 * The user's active [subscriptions] and the [products] on offer, each product with the status of
 * its latest payment.
 */
data class ProductList(
    val subscriptions: List<SubscriptionItem>,
    val products: List<ProductItem>
) {
    /** The products offered, in the order they were loaded. */
    val items: List<ProductItem> get() = products

    /** True while a payment for one of the products is still being settled. */
    fun isPending(): Boolean = products.any { it.pending }
}
