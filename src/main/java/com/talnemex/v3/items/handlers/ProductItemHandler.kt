package com.talnemex.v3.items.handlers

import com.talnemex.v3.items.ProductItem

/** Clicks on a product card (item_product binding). */
interface ProductItemHandler {
    fun onProductClick(item: ProductItem)
}
