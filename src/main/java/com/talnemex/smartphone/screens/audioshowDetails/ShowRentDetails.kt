/*
 * Opens a rent popup inside the pin-code validate callback, handing it the content, rent plan and
 * presenter screen.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan

internal suspend fun showRentDetails(contentToPurchase: ContentToPurchase, presenter: AudioshowDetailsPresenter, rentPlan: PaymentPlan.RentPlan) {
    presenter.pinCodeHelper.validate {
        presenter.showDialog {
            // A bound reference, so a purchase by SMS from the dialog calls back into this
            // presenter.
            RentPopupDialog(contentToPurchase, rentPlan, presenter::subscribeOurPurchaseWithSms, presenter.screen)
        }
    }
}
