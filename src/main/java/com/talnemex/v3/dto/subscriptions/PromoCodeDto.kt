package com.talnemex.v3.dto.subscriptions

/** A promo code as the server knows it: a discount in percent, or free access. */
class PromoCodeDto(val id: String = "", val code: String = "", val type: String? = null, val discount: Int? = null)
