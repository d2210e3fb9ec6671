package com.talnemex.v3.items

import java.io.Serializable

/**
 * A promo code the user entered: a discount in percent on the plans it names, or free access for
 * [duration].
 */
data class PromoCodeItem(
    val id: String,
    val code: String,
    val type: PromoItemType,
    val discount: Int? = null,
    val duration: PeriodItem? = null
) : Serializable {

    val period: PeriodItem? get() = duration

    enum class PromoItemType { DISCOUNT_PROMO, FREE_ACCESS_PROMO }
}
