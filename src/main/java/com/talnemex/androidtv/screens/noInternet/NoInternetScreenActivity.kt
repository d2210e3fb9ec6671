/*
 * Sets up the no-internet screen. The layout is set inside createView before the view is built,
 * and the view gets a router tied to this activity.
 */
package com.talnemex.androidtv.screens.noInternet

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.leanback.R
import com.talnemex.v3.navigation.RouterImpl

class NoInternetScreenActivity : MvpActivity<NoInternetScreenPresenter, NoInternetScreenView>() {
    override fun createPresenter() = NoInternetScreenPresenter()

    override fun createView(): NoInternetScreenView {
        setContentView(R.layout.activity_no_internet_connection)
        return NoInternetScreenView(RouterImpl(this), this)
    }
}
