/*
 * Holds what a featured-product banner shows: a background image, a list of feature items, a title
 * and a subtitle. fromDto builds a banner from a FeaturedProductDto and gives null when the
 * product is not featured. Equality, hashing and toString are written by hand over all four
 * fields, so two banners with the same content compare equal.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.FeaturedProductDto
import java.io.Serializable

class FeaturedProductBannerItem(
        val background: Image?,
        val features: List<ProductFeatureItem>,
        val title: String?,
        val subtitle: String?
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is FeaturedProductBannerItem) {
            return background == other.background &&
                    features == other.features &&
                    title == other.title &&
                    subtitle == other.subtitle
        }
        return false
    }

    override fun hashCode(): Int {
        // background is nullable; Kotlin's hashCode on a nullable receiver returns 0 for null, so
        // this line does not throw.
        var result = background.hashCode()
        result = 31 * result + features.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FeaturedProductBannerItem(background=$background, features=$features, title=$title, subtitle=$subtitle)"
    }

    companion object {
        /**
         * Returns null unless dto.isFeatured is set. A null feature list becomes an empty list.
         * The title falls back to the product name when pageTitle is null or blank, so a pageTitle
         * of "  " yields the name.
         */
        fun fromDto(dto: FeaturedProductDto): FeaturedProductBannerItem? = dto.takeIf { it.isFeatured }?.let { product ->
            FeaturedProductBannerItem(
                    background = Image.background(product.images),
                    features = product.features.orEmpty().map { ProductFeatureItem.create(it) },
                    title = product.pageTitle?.takeIf { it.isNotBlank() } ?: product.name,
                    subtitle = product.pageSubtitle
            )
        }
    }
}
