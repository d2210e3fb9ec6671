package com.talnemex.androidtv.screens.contentPurchaseOptions

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PurchaseOptions
import com.talnemex.v3.navigation.Router

/** What the purchase options view tells its presenter: the option chosen. */
interface ContentPurchaseOptionsContract {
    fun onRentClick()

    fun onSeasonsOptionsClick()

    fun onSubscriptionClick()

    fun onPurchaseClick()
}

/** What the purchase options presenter asks of its view. */
interface ContentPurchaseOptionsScreen {
    fun getRouter(): Router

    fun render(state: ContentPurchaseOptionsState)

    /** Leaves the screen (the content was purchased). */
    fun release()
}

/** The content and the ways it can be had. */
data class ContentPurchaseOptionsState(val content: ContentToPurchase, val options: PurchaseOptions)
