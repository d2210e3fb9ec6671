package com.talnemex.androidtv.screens.noInternet

import android.app.Activity
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router

/** Shows the no-connection message (in the layout) and leaves for the page loaded once online. */
class NoInternetScreenView(
    val router: Router,
    private val activity: Activity
) : MvpView<NoInternetScreenPresenter>() {

    fun showPage(page: PageItem) {
        router.showPage(page)
        activity.finish()
    }
}
