package com.talnemex.v3.items

import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.v3.dto.FeaturedProductDto
import java.io.Serializable

/** The texts of a featured product's page above its plans, and the [footer] below its content. */
data class FeaturedProductDescriptionItem(
        val name: String?,
        val title: String?,
        val subtitle: String?,
        val header: String?,
        val description: String?,
        val footer: FeaturedProductFooterItem?
) : Serializable

/** The text closing a featured product's page. */
data class FeaturedProductFooterItem(val text: String) : Serializable

/**
 * A featured product's page: its texts and banner, its plans (with the one being paid, if any),
 * the user's subscription to it and the last payment error. [promo] is the promo code the plans
 * are priced with.
 */
data class FeaturedProductDetailsItem(
        val id: String,
        val description: FeaturedProductDescriptionItem,
        val plans: ProductPlans,
        val banner: FeaturedProductBannerItem? = null,
        val promo: PromoCodeItem? = null,
        val subscription: SubscriptionItem? = null,
        val canUnsubscribe: Boolean = false,
        val error: PaymentStatus.Error? = null,
        val content: List<Any> = emptyList()
) : Serializable {
    val pendingPlan: PendingPaymentPlan? get() = plans.pending

    val paymentError: PaymentStatus.Error? get() = error

    companion object {
        fun fromDto(dto: FeaturedProductDto): FeaturedProductDetailsItem = fromDto(dto, null)

        /** The plans are priced with the promo code. */
        fun fromDtoForPromo(dto: FeaturedProductDto, promo: PromoCodeItem): FeaturedProductDetailsItem = fromDto(dto, promo)

        private fun fromDto(dto: FeaturedProductDto, promo: PromoCodeItem?) = FeaturedProductDetailsItem(
                id = dto.id,
                description = FeaturedProductDescriptionItem(
                        name = dto.name,
                        title = dto.pageTitle?.takeIf { it.isNotBlank() } ?: dto.name,
                        subtitle = dto.pageSubtitle,
                        header = dto.pageDescriptionHeader,
                        description = dto.pageDescription ?: dto.description,
                        footer = dto.pageFooter?.takeIf { it.isNotBlank() }?.let { FeaturedProductFooterItem(it) }
                ),
                plans = ProductPlans(dto.plans.orEmpty().map { PlanItem.fromDto(it, promo) }),
                banner = FeaturedProductBannerItem.fromDto(dto),
                promo = promo
        )

        /** From a card of the featured products page: no page texts beyond its name and subtitle. */
        fun fromFullItem(item: FeaturedProductFullItem): FeaturedProductDetailsItem = fromItem(item, item.info.imageEntity)

        fun fromCompactItem(item: FeaturedProductCompactItem): FeaturedProductDetailsItem = fromItem(item, null)

        private fun fromItem(item: FeaturedProductItem, background: Image?) = FeaturedProductDetailsItem(
                id = item.id,
                description = FeaturedProductDescriptionItem(item.name, item.name, item.info.subtitle, null, item.info.product.description, null),
                plans = item.plans,
                banner = background?.let { FeaturedProductBannerItem(it, item.info.features, item.name, item.info.subtitle) }
        )
    }
}
