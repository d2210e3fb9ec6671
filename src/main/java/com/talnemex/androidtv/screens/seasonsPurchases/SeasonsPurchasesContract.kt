package com.talnemex.androidtv.screens.seasonsPurchases

import com.talnemex.features.purchases.PurchaseStatus
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentStatus
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.items.SimplePrice
import com.talnemex.v3.navigation.Router

interface SeasonsPurchasesContract {
    /** What the season purchases presenter asks of its view. */
    interface View {
        val router: Router

        fun render(state: SeasonsPurchasesState)
    }
}

/** What the season purchases view tells its presenter: how a season is to be had. */
interface SeasonsPurchasesActions {
    fun onRentClick(info: Season)

    fun onPurchaseClick(info: Season)

    fun onSubscriptionClick(info: Season)
}

/** The series and its seasons with their offers; the seasons are empty until all offers have loaded. */
data class SeasonsPurchasesState(val series: ContentToPurchase, val seasons: List<Season>)

/** The lowest subscription price of a season, with the [product] when exactly one subscription sells it. */
data class SeasonPriceInfo(val price: SimplePrice, val product: ProductItem?)

/**
 * One season's offers: by subscription ([priceInfo]), rent and purchase prices, the last payment
 * error, whether a payment is under way, and how the user already holds it.
 */
data class Season(
    val id: String,
    val number: Int,
    val priceInfo: SeasonPriceInfo?,
    val rentPrice: SimplePrice?,
    val estPrice: SimplePrice?,
    val error: PaymentStatus.Error?,
    val isPending: Boolean,
    val isPurchased: PurchaseStatus?
)
