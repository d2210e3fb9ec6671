/*
 * Shows a single list page. It inflates the simple list layout and gives its grid, loading
 * indicator and offline label, plus a router bound to the hosting activity, to an ItemsListView
 * that the presenter drives.
 */
package com.talnemex.v3.fragment

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.talnemex.smartphone.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FeaturedProductsPagePresenter
import com.talnemex.v3.view.ItemsListView
import com.talnemex.widgets.AppCompatProgressBar

class FeaturedProductsPageFragment :
        PageMvpFragment<FeaturedProductsPagePresenter, ItemsListView>() {

    override fun getLayoutRes() = R.layout.fragment_simple_list

    override fun createMvpPresenter() = FeaturedProductsPagePresenter()

    /**
     * Each id looked up here must exist in the layout returned by getLayoutRes, because the view
     * is built from what these lookups find.
     */
    override fun createMvpView(view: View, activity: FragmentActivity): ItemsListView = with(view) {
        ItemsListView(
                findViewById<RecyclerView>(R.id.grid),
                findViewById<AppCompatProgressBar>(R.id.loadingIndicator),
                findViewById<TextView>(R.id.offlineLabel),
                RouterImpl(activity)
        )
    }
}
