/*
 * Turns a product DTO into the UI model, mapping each plan with an optional promo code, and reads
 * a pending or failed payment from its payment status.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Diffable
import com.talnemex.v3.dto.subscriptions.ProductDto
import java.io.Serializable

/** A product (a package of content) with its plans and the state of its purchase. */
data class ProductItem(
    override val id: String,
    val name: String?,
    val plans: List<PlanItem>,
    val paymentStatus: PaymentStatus = PaymentStatus.Idle,
    val description: String? = null,
    val images: Image? = null
) : Diffable, Serializable {

    /**
     * Built anew on each read, with no pending plan.
     */
    val productPlans: ProductPlans get() = ProductPlans(plans)

    val pending: Boolean get() = paymentStatus is PaymentStatus.Pending

    val paymentError: PaymentStatus.Error? get() = paymentStatus as? PaymentStatus.Error

    companion object {
        /**
         * A null plans list gives a product with no plans.
         */
        @JvmStatic
        fun fromDto(dto: ProductDto, promo: PromoCodeItem? = null): ProductItem =
            ProductItem(dto.id, dto.name, dto.plans.orEmpty().map { PlanItem.fromDto(it, promo) }, description = dto.description, images = Image.fromImages(dto.images))
    }
}
