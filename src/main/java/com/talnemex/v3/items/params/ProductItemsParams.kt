package com.talnemex.v3.items.params

import java.io.Serializable

/** The content of one product, a page at a time. */
data class ProductItemsParams(val productId: String, val pagination: PaginationParams = PaginationParams()) : Serializable
