/*
 * Builds the disable-ads screen: the presenter takes no arguments, while the view gets this
 * activity, the list, subscribed, loading-indicator and no-products views, and a RouterImpl over
 * this activity.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.DisableAdsScreenPresenter
import com.talnemex.v3.view.DisableAdsScreenView

class DisableAdsScreenActivity : MvpActivity<DisableAdsScreenPresenter, DisableAdsScreenView>() {
    override fun createMvpPresenter() = DisableAdsScreenPresenter()

    override fun createMvpView(): DisableAdsScreenView {
        // The layout is set first because the findViewById calls below search this content view
        // and would return null before it exists.
        setContentView(R.layout.activity_disable_ads)
        return DisableAdsScreenView(
                this,
                findViewById(R.id.list),
                findViewById(R.id.subscribed),
                findViewById(R.id.loadingIndicator),
                findViewById(R.id.noProductsAvailable),
                RouterImpl(this))
    }
}
