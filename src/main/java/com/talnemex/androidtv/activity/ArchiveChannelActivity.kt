/*
 * Builds the archive screen for one channel from the MVP base. The presenter takes the channel
 * passed as the "item" extra, and the view gets a router with the list, progress bar and offline
 * label from the shared items-list layout.
 */
package com.talnemex.androidtv.activity

import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.presenter.ArchiveChannelPresenter
import com.talnemex.androidtv.mvp.view.ArchiveChannelView
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.leanback.R
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.navigation.RouterImpl

class ArchiveChannelActivity: MvpActivity<ArchiveChannelPresenter, ArchiveChannelView>() {
    override fun createPresenter(): ArchiveChannelPresenter {
        // The safe cast gives null when the extra is missing or of another type, and the presenter
        // is built with that null.
        val onAirChannelItem: OnAirChannelItem? = intent.getSerializableExtra("item") as? OnAirChannelItem
        return ArchiveChannelPresenter(onAirChannelItem)
    }

    override fun createView(): ArchiveChannelView {
        // The layout must be set before the findViewById calls, or they return null.
        setContentView(R.layout.activity_items_list)
        val router = RouterImpl(this)
        val listView = findViewById<ExtendedRecyclerView>(R.id.list)
        val loadingIndicator = findViewById<ProgressBar>(R.id.loadingIndicator)
        val errorIndicator = findViewById<TextView>(R.id.offlineLabel)
        return ArchiveChannelView(router, listView, loadingIndicator, errorIndicator)
    }
}
