/*
 * Turns one subscription phase's data into display-ready prices, kept per payment method next to a
 * minimum price. fromDto builds the method-to-price map and works out whether those prices differ.
 * Lookups by method fall back to minPrice when the map is empty or lacks the method. Formatting
 * then swaps the amount for fixed strings when prices are hidden or zero.
 */
package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.lib.R
import com.talnemex.utils.ConfigManager
import com.talnemex.v3.dto.subscriptions.MoneyDto
import com.talnemex.v3.dto.subscriptions.PhaseDto
import java.io.Serializable

data class PhaseItem(
        val period: PeriodItem,
        val type: PhaseType,
        val minPrice: MoneyDto,
        val hasDifferentPrices: Boolean,
        val duration: PeriodItem,
        private val pricesByPaymentMethod: Map<String, MoneyDto>
): Serializable {
    val isTrial = type == PhaseType.TRIAL

    val isPromo = type == PhaseType.PROMO

    val supportedPaymentMethods: List<String> get() = pricesByPaymentMethod.keys.toList()

    /**
     * Hiding all prices outranks the free text, and the free text outranks the per-period text;
     * with no formatted period, the price's own formatted text is returned as is.
     */
    private fun getFormattedPrice(price: MoneyDto): String {
        val app = TvApplication.getInstance()
        var value = price.formatted
        val periodStr = period.formatted
        if (ConfigManager.getInstance().config.needHideAllPrices) {
            value = app.getString(R.string.subscribe)
        } else if (price.value == 0L) {
            value = app.getString(R.string.subscribe_for_free)
        } else if (periodStr != null) {
            value = app.getString(R.string.price_only, value, periodStr)
        }
        return value
    }

    /**
     * An empty map matches every method by returning minPrice, while a non-empty map gives null
     * for an unlisted or null method, and hasPriceByMethod relies on that null.
     */
    private fun getPriceByMethod(methodType: String?) = if (pricesByPaymentMethod.isEmpty()) {
        minPrice
    } else {
        pricesByPaymentMethod[methodType]
    }

    fun getFormattedPriceByMethod(methodType: String?): String {
        val price = getPriceByMethod(methodType) ?: minPrice
        return getFormattedPrice(price)
    }

    val minFormattedPrice: String get() = getFormattedPrice(minPrice)

    fun isFreeForMethod(methodType: String?): Boolean {
        val price = (getPriceByMethod(methodType) ?: minPrice)
        return price.value == 0L
    }

    fun hasPriceByMethod(methodType: String?) = getPriceByMethod(methodType) != null

    companion object {
        fun fromDto(data: PhaseDto): PhaseItem {
            val purchaseInfoPrices = data.billing.prices

            val prices = if (purchaseInfoPrices != null) {
                // If two entries share a payment method type, the later entry's money wins.
                purchaseInfoPrices.associateBy(
                        { it.paymentMethodType },
                        { it.money }
                )
            } else {
                emptyMap()
            }

            val period = PeriodItem.fromDto(data.accessPeriod)
            val price = data.billing.price
            // Only raw values are compared: values 100, 100 and 200 collapse to [100, 200], giving
            // true, while an empty or single-price map gives false.
            val hasDifferentPrices = prices.values
                    .map { it.value }
                    .distinct()
                    .size > 1

            val type = PhaseType.parse(data.type)
            val duration = PeriodItem.fromDto(data.duration)
            return PhaseItem(period, type, price, hasDifferentPrices, duration, prices)
        }
    }
}
