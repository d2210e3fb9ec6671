package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.contract.PromoProductsPage
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.PromoProductsPagePresenter
import com.talnemex.v3.view.PromoProductsPageView

class PromoProductsActivity : MvpActivity<PromoProductsPagePresenter, PromoProductsPage.View>() {
    /**
     * The "item" extra (as the router passes it) is required to be a PromoCodeItem. If it is missing or of
     * another type, the cast throws while the presenter is created.
     */
    override fun createMvpPresenter(): PromoProductsPagePresenter =
            PromoProductsPagePresenter(intent.getSerializableExtra("item") as PromoCodeItem)

    override fun createMvpView(): PromoProductsPage.View {
        setContentView(R.layout.activity_promo_products)

        return PromoProductsPageView(
                this,
                findViewById(R.id.progress),
                findViewById(R.id.code),
                findViewById(R.id.description),
                findViewById(R.id.productsList),
                RouterImpl(this))
    }
}
