/*
 * Sends the typed code to the presenter when the activate button is clicked and shows the
 * presenter's answers: a progress view while it works, an error on the field itself, or the
 * promo's products through the router.
 */
package com.talnemex.v3.view

import android.view.View
import android.widget.EditText
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.PromoCodePage
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.Router

/** The promo code field and its activate button; an accepted code opens the promo's products. */
class PromoCodePageView(
    private val promoCode: EditText,
    activatePromo: View,
    private val progress: View,
    private val router: Router
) : MvpView<PromoCodePage.Presenter>(), PromoCodePage.View {
    init {
        progress.visibility = View.GONE
        activatePromo.setOnClickListener { presenter?.activate(promoCode.text.toString()) }
    }

    override fun showCode(code: String) = promoCode.setText(code)

    override fun showProgress(show: Boolean) {
        progress.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showError(errorRes: Int) {
        // Setting the EditText's error shows the message as the field's error popup and icon.
        promoCode.error = resources.getString(errorRes)
    }

    override fun showPromoProducts(promo: PromoCodeItem) = router.showPromoProducts(promo)
}
