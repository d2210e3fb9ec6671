package com.talnemex.features.featuredProducts

import com.talnemex.difflist.WithId
import com.talnemex.features.products.ProductInfo
import com.talnemex.v3.items.Image
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductPlans
import java.io.Serializable

/** A product the page advertises, as a wide card with its features ([Full]) or a small one ([Compact]). */
sealed class FeaturedProductItem : WithId, Serializable {
    abstract val info: ProductInfo
    abstract val paymentStatus: PaymentStatus

    override val id: String get() = info.id
    val name: String? get() = info.name
    val imageEntity: Image? get() = info.imageEntity
    val plans: ProductPlans get() = info.plans

    data class Full(override val info: ProductInfo, override val paymentStatus: PaymentStatus = PaymentStatus.Idle) : FeaturedProductItem()

    data class Compact(override val info: ProductInfo, override val paymentStatus: PaymentStatus = PaymentStatus.Idle) : FeaturedProductItem()
}
