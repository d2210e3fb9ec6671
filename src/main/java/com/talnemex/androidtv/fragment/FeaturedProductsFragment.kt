/*
 * Featured products page of the main screen: an items list under the page's name, driven by
 * FeaturedProductsPagePresenter.
 */
package com.talnemex.androidtv.fragment

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.androidtv.mainscreen.MainScreenPageFragment
import com.talnemex.androidtv.mvp.view.ItemsListView
import com.talnemex.leanback.R
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FeaturedProductsPagePresenter

/** The page of featured products (subscriptions on offer) of the main screen. */
class FeaturedProductsFragment : MainScreenPageFragment<PageItem.BuiltIn, FeaturedProductsPagePresenter, ItemsListView>() {
    /**
     * Reuses the activity layout that BaseItemsListActivity sets, so the list, loadingIndicator
     * and offlineLabel ids looked up below exist in it.
     */
    override val layoutId: Int
        get() = R.layout.activity_items_list

    override fun createMvpPresenter(): FeaturedProductsPagePresenter = FeaturedProductsPagePresenter()

    /**
     * A nameless page gets an empty title rather than none.
     */
    override fun createMvpView(view: View, activity: FragmentActivity): ItemsListView = ItemsListView(
            router = RouterImpl(activity),
            list = view.findViewById(R.id.list),
            loadingIndicator = view.findViewById(R.id.loadingIndicator),
            offlineLabel = view.findViewById(R.id.offlineLabel),
            defaultHeader = CollectionTitle(pageItem.name.orEmpty()))
}
