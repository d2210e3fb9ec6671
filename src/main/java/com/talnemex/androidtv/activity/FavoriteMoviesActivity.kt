/*
 * Shows the user's saved movies as an item list, built the same way as the favourite channels
 * screen but with FavoriteMoviesPresenter and a different default heading.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.view.ItemsListView
import com.talnemex.leanback.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.FavoriteMoviesPresenter

import com.talnemex.v3.items.CollectionTitle

class FavoriteMoviesActivity : MvpActivity<FavoriteMoviesPresenter, ItemsListView>() {
    override fun createPresenter() = FavoriteMoviesPresenter()

    override fun createView(): ItemsListView {
        setContentView(R.layout.activity_items_list)
        return ItemsListView(
                router = RouterImpl(this),
                list = findViewById(R.id.list),
                loadingIndicator = findViewById(R.id.loadingIndicator),
                offlineLabel = findViewById(R.id.offlineLabel),
                defaultHeader = CollectionTitle(intent.getStringExtra("title") ?: getString(R.string.watch_later))
        )
    }
}
