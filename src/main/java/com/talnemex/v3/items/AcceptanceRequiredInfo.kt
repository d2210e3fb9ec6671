package com.talnemex.v3.items

/**
 * What the user must accept before paying: the charge made at once ([price], with the product
 * [name]) and the products whose subscriptions the new one conflicts with. Null parts need no
 * acceptance.
 */
data class AcceptanceRequiredInfo(
    val name: String?,
    val price: String?,
    val conflicts: List<String>?
)
