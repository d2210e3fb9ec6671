/*
 * Turns a featured product's DTO into a card item for the page. Both kinds wrap a ProductInfo
 * built around the same ProductItem, which productOf makes from the DTO's id, name, plans and
 * description. They differ only in where the picture, subtitle and features come from. The id,
 * name, picture and plans all read through to that info.
 */
package com.talnemex.features.featuredProducts

import com.talnemex.difflist.WithId
import com.talnemex.features.products.ProductInfo
import com.talnemex.v3.dto.FeaturedProductDto
import com.talnemex.v3.items.FeaturedProductBannerItem
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductFeatureItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductPlans
import java.io.Serializable

/** A product the page advertises, as a wide card with its features ([Full]) or a small one ([Compact]). */
sealed class FeaturedProductItem : WithId, Serializable {
    abstract val info: ProductInfo
    abstract val paymentStatus: PaymentStatus

    /**
     * The id comes from the product, so a Full and a Compact card made from one DTO share an id.
     */
    override val id: String get() = info.id
    val name: String? get() = info.name
    val imageEntity: Image? get() = info.imageEntity
    val plans: ProductPlans get() = info.plans

    data class Full(override val info: ProductInfo, override val paymentStatus: PaymentStatus = PaymentStatus.Idle) : FeaturedProductItem() {
        companion object {
            /** The banner gives the card its background, subtitle and features. */
            fun fromDto(dto: FeaturedProductDto, banner: FeaturedProductBannerItem) = Full(
                ProductInfo(productOf(dto), banner.background ?: Image.fromImages(dto.images), banner.subtitle, banner.features)
            )
        }
    }

    /**
     * A Compact card takes everything from the DTO itself; a null features list gives a card with
     * no features.
     */
    data class Compact(override val info: ProductInfo, override val paymentStatus: PaymentStatus = PaymentStatus.Idle) : FeaturedProductItem() {
        companion object {
            fun fromDto(dto: FeaturedProductDto) = Compact(
                ProductInfo(productOf(dto), Image.fromImages(dto.images), dto.pageSubtitle, dto.features.orEmpty().map { ProductFeatureItem.create(it) })
            )
        }
    }

    companion object {
        /**
         * Null plans give a product with no plans, and each plan DTO is converted on its own.
         */
        private fun productOf(dto: FeaturedProductDto) =
            ProductItem(dto.id, dto.name, dto.plans.orEmpty().map { PlanItem.fromDto(it) }, description = dto.description)
    }
}
