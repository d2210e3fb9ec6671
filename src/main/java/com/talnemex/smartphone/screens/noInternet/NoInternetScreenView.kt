/*
 * Binds the no-internet page's two buttons to presenter calls, toggles the downloads button from
 * the state, and hands a chosen page to the router.
 */
package com.talnemex.smartphone.screens.noInternet

import android.view.View
import android.widget.Button
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router

class NoInternetScreenView(
        val router: Router,
        private val rootView: View
) : MvpView<NoInternetScreenPresenter>() {

    init {
        rootView.findViewById<Button>(R.id.goToDownloads).setOnClickListener {
            // While no presenter is attached, the ?. call makes the click do nothing.
            presenter?.goToDownloads()
        }

        rootView.findViewById<Button>(R.id.goToAbout).setOnClickListener {
            presenter?.goToAbout()
        }
    }

    /**
     * Only the downloads button depends on the state; the about button keeps the visibility its
     * layout gives it.
     */
    fun renderState(state: State) {
        rootView.findViewById<Button>(R.id.goToDownloads).setVisible(state.downloadsAvailable)
    }

    fun closeAndGoToPage(page: PageItem) {
        router.showPage(page)
    }

    data class State(val downloadsAvailable: Boolean)
}
