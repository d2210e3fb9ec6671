package com.talnemex.androidtv.screens.productSelection

import com.talnemex.features.pinCode.PinCodeValidationHelper
import com.talnemex.v3.items.AlertDialogState
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.ProductItem
import com.talnemex.v3.navigation.Router

/** What the product selection presenter asks of its view. */
interface ProductSelectionContract {
    fun getRouter(): Router

    fun renderState(state: ProductSelectionState)

    fun close()
}

/** Which products are offered: those that open one content, or the default ones (which disable ads). */
sealed class ProductContentState {
    object Default : ProductContentState()

    data class ForContent(val content: ContentToPurchase) : ProductContentState()
}

/** The products (null until loaded), what is asked over them, and what they are offered for. */
data class ProductSelectionState(
    val products: List<ProductItem>?,
    val alert: ProductSelectionAlert?,
    val source: ProductContentState
)

sealed class ProductSelectionAlert {
    data class Dialog(val dialogState: AlertDialogState) : ProductSelectionAlert()

    data class Pin(val input: PinCodeValidationHelper.Input) : ProductSelectionAlert()
}
