/*
 * Runs the search screen, seeded with the intent's query or an empty string. Search key presses,
 * back presses and permission results go to the view, which owns voice search.
 */
package com.talnemex.androidtv.activity

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.presenter.SearchScreenPresenter
import com.talnemex.androidtv.mvp.view.SearchScreenView
import com.talnemex.leanback.R
import com.talnemex.utils.TvLocalBroadcastManager
import com.talnemex.v3.navigation.RouterImpl

class SearchScreenActivity : MvpActivity<SearchScreenPresenter, SearchScreenView>() {

    override fun onSearchRequested(): Boolean {
        view?.startVoiceSearch()
        // Returning true reports the request as handled.
        return true
    }

    override fun createPresenter(): SearchScreenPresenter {
        val query = intent?.getStringExtra(SearchManager.QUERY) ?: ""
        return SearchScreenPresenter(query)
    }

    override fun createView(): SearchScreenView {
        setContentView(R.layout.activity_search)
        return SearchScreenView(
            this,
            RouterImpl(this),
            supportFragmentManager
        )
    }

    override fun onBackPressed() {
        // While voice search is active, back does nothing here; with no view, super runs.
        if (view?.isVoiceSearchActive() != true) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The broadcast goes out before super.onCreate, so it precedes the screen's own setup.
        TvLocalBroadcastManager.getInstance().sendBroadcast(Intent("search_start_action"))
        super.onCreate(savedInstanceState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Copied to a local so the null check can smart-cast it.
        val view = view
        if (view != null) {
            view.onPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
