/*
 * Hosts the no-internet page: it creates its presenter and a view routed through the host
 * activity, sets a short app-name title, and hides the search menu item.
 */
package com.talnemex.smartphone.screens.noInternet

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import com.talnemex.smartphone.R
import com.talnemex.v3.fragment.PageMvpFragment
import com.talnemex.v3.navigation.RouterImpl

class NoInternetFragment : PageMvpFragment<NoInternetScreenPresenter, NoInternetScreenView>() {
    override fun getLayoutRes() = R.layout.fragment_no_internet

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not invoked, so the search item would stay
        // visible.
        setHasOptionsMenu(true)
        setTitle(R.string.app_name_short)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The search item, where the host's menu has one, is hidden on this screen.
        menu.findItem(R.id.menu_search)?.isVisible = false
    }

    override fun createMvpPresenter(): NoInternetScreenPresenter = NoInternetScreenPresenter()

    /**
     * A new router is built on the activity this fragment is attached to each time a view is
     * created.
     */
    override fun createMvpView(view: View, activity: FragmentActivity): NoInternetScreenView = NoInternetScreenView(RouterImpl(activity, false), view)
}
