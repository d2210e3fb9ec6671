/*
 * Gives a product page its ProductInfo from one of two sources: a featured product already at
 * hand, emitted at once, or a product fetched by id, with the promo's id sent in the request and
 * the promo passed to each plan. Each public constructor sets exactly one of featuredProduct and
 * id, and load relies on that.
 */
package com.talnemex.features.products

import com.talnemex.api.ApiSubscriptions
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.v3.dto.FeaturedProductDto
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.PlanItem
import com.talnemex.v3.items.ProductFeatureItem
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.PromoCodeItem
import rx.Single

/** Where a product page gets its product: a featured product already at hand, or one loaded by id (with the promo's prices). */
class ProductSource private constructor(
    private val featuredProduct: FeaturedProductItem?,
    private val id: String?,
    private val promo: PromoCodeItem?
) {
    constructor(featuredProduct: FeaturedProductItem) : this(featuredProduct, null, null)

    constructor(id: String, promo: PromoCodeItem?) : this(null, id, promo)

    /**
     * The id!! holds because a null featuredProduct only comes from the constructor that sets id.
     */
    fun load(): Single<ProductInfo> = featuredProduct?.let { Single.just(it.info) }
        ?: ApiSubscriptions().getFeaturedProduct(id!!, promo?.id).map { toProductInfo(it, promo) }

    companion object {
        /**
         * pageDescription wins over description when present; null plans or features become empty
         * lists.
         */
        fun toProductInfo(dto: FeaturedProductDto, promo: PromoCodeItem?): ProductInfo = ProductInfo(
            product = ProductItem(
                id = dto.id,
                name = dto.name,
                plans = dto.plans.orEmpty().map { PlanItem.fromDto(it, promo) },
                description = dto.pageDescription ?: dto.description
            ),
            imageEntity = Image.fromImages(dto.images),
            subtitle = dto.pageSubtitle,
            features = dto.features.orEmpty().map { ProductFeatureItem.create(it) }
        )
    }
}
