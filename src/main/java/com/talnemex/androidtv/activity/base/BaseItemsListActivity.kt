package com.talnemex.androidtv.activity.base

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.view.ItemsListView
import com.talnemex.leanback.R
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.presenter.ItemsListPresenter

/**
 * A screen showing one paged list of content under a title. Subclasses name the title and tell the
 * presenter what to load.
 */
abstract class BaseItemsListActivity : MvpActivity<ItemsListPresenter, ItemsListView>() {

    abstract val screenTitle: String

    /** Starts the presenter's loading, e.g. with loadItems. */
    abstract fun ItemsListPresenter.initPresenter()

    override fun createPresenter() = ItemsListPresenter().apply { initPresenter() }

    override fun createView(): ItemsListView {
        // The layout must be set before the findViewById lookups below.
        setContentView(R.layout.activity_items_list)
        return ItemsListView(
            router = RouterImpl(this),
            list = findViewById(R.id.list),
            loadingIndicator = findViewById(R.id.loadingIndicator),
            offlineLabel = findViewById(R.id.offlineLabel),
            defaultHeader = CollectionTitle(screenTitle)
        )
    }
}
