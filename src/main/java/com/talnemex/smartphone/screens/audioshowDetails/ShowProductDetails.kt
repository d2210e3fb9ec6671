/*
 * Shows the product from inside the presenter's pin-code validate callback, so display depends on
 * that check.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.ProductItem

internal suspend fun showProductDetails(presenter: AudioshowDetailsPresenter, product: ProductItem) {
    presenter.pinCodeHelper.validate { presenter.showProduct(product) }
}
