/*
 * Shows the promo code entry screen. The presenter receives the code from the launch intent, and
 * the view wraps the code field, the activate control and the progress indicator, together with a
 * router.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.contract.PromoCodePage
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.PromoCodePagePresenter
import com.talnemex.v3.view.PromoCodePageView

class PromoCodeActivity : MvpActivity<PromoCodePagePresenter, PromoCodePage.View>() {
    /**
     * A missing "promo_code" extra (the router's) becomes an empty string, so the presenter never receives null.
     */
    override fun createMvpPresenter(): PromoCodePagePresenter = PromoCodePagePresenter(intent.getStringExtra("promo_code") ?: "")

    override fun createMvpView(): PromoCodePage.View {
        // Must run before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.activity_promo)

        return PromoCodePageView(
                findViewById(R.id.promoCode),
                findViewById(R.id.activatePromo),
                findViewById(R.id.progress),
                RouterImpl(this))
    }
}
