package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import com.talnemex.v3.dto.subscriptions.PlanDto

/** A plan with only its id and product (id, name). */
class NestedProductDto(val id: String = "", val product: NamedDto = NamedDto())

class ProductFeatureDto(val name: String? = null, val images: List<ImageDto>? = null)

/** A product with its subscription page texts, features and images. */
class FeaturedProductDto(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    @SerializedName("subscription_page_title") val pageTitle: String? = null,
    @SerializedName("subscription_page_subtitle") val pageSubtitle: String? = null,
    @SerializedName("subscription_page_description_header") val pageDescriptionHeader: String? = null,
    @SerializedName("subscription_page_description") val pageDescription: String? = null,
    @SerializedName("subscription_page_footer") val pageFooter: String? = null,
    val markers: List<String>? = null,
    val images: List<ImageDto>? = null,
    @SerializedName("product_features") val features: List<ProductFeatureDto>? = null,
    val plans: List<PlanDto>? = null
) {
    val isFeatured: Boolean get() = markers?.contains("featured") == true
}

/** POST /v1/payments/external: the form the user fills in on the payment provider's page. */
class ExternalPaymentFormDto(val url: String = "", val method: String? = null, val params: Map<String, String>? = null)
