/*
 * Shows the continue-watching list in the shared items-list layout. The title comes from an
 * optional "title" extra, and a router and a parameterless presenter complete the setup.
 */
package com.talnemex.androidtv.activity

import android.widget.ProgressBar
import android.widget.TextView
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.presenter.ContinueWatchingPresenter
import com.talnemex.androidtv.mvp.view.ContinueWatchingView
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.leanback.R
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.v3.items.CollectionTitle

class ContinueWatchingActivity : MvpActivity<ContinueWatchingPresenter, ContinueWatchingView>() {
    /**
     * Recomputed on every read; it falls back to the continue_watching string when the extra is
     * absent, so it is never null.
     */
    val pageTitle get() = intent.getStringExtra("title") ?: getString(R.string.continue_watching)

    override fun createView(): ContinueWatchingView {
        setContentView(R.layout.activity_items_list)
        return ContinueWatchingView(
            RouterImpl(this),
            findViewById<ExtendedRecyclerView>(R.id.list),
            findViewById<ProgressBar>(R.id.loadingIndicator),
            findViewById<TextView>(R.id.offlineLabel),
            CollectionTitle(pageTitle ?: ""),
            false
        )
    }

    override fun createPresenter() = ContinueWatchingPresenter()
}
