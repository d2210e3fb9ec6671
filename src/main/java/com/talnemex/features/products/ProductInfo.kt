package com.talnemex.features.products

import com.talnemex.difflist.WithId
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.ProductFeatureItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.ProductPlans
import java.io.Serializable

/** A product as its pages show it: the product with its plans, its picture, subtitle and features. */
data class ProductInfo(
    val product: ProductItem,
    val imageEntity: Image?,
    val subtitle: String?,
    val features: List<ProductFeatureItem>
) : WithId, Serializable {
    override val id: String get() = product.id

    val name: String? get() = product.name

    val plans: ProductPlans get() = product.productPlans
}
