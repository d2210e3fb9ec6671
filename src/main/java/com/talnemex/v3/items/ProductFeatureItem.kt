package com.talnemex.v3.items

import com.talnemex.v3.dto.ProductFeatureDto
import java.io.Serializable

/** One feature of a product, shown with its icon on the product's banner. */
data class ProductFeatureItem(val name: String?, val icon: Image?) : Serializable {

    companion object {
        fun create(dto: ProductFeatureDto) = ProductFeatureItem(dto.name, Image.fromImages(dto.images))
    }
}
