/*
 * Opens a news item's details. The presenter gets the id of the ContentIdentity passed as the item
 * extra, and the view gets this activity twice and a router.
 */
package com.talnemex.androidtv.activity

import com.talnemex.androidtv.core.MvpActivity
import com.talnemex.androidtv.mvp.presenter.NewsDetailsPresenter
import com.talnemex.androidtv.mvp.view.NewsDetailsView
import com.talnemex.leanback.R
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.navigation.RouterImpl

class NewsDetailsActivity : MvpActivity<NewsDetailsPresenter, NewsDetailsView>() {
    /**
     * Throws if the item extra is missing or is not a ContentIdentity.
     */
    override fun createPresenter(): NewsDetailsPresenter = NewsDetailsPresenter((intent.getSerializableExtra("item")!! as ContentIdentity).id)

    override fun createView(): NewsDetailsView {
        setContentView(R.layout.activity_news_details)
        return NewsDetailsView(
                this@NewsDetailsActivity,
                this@NewsDetailsActivity,
                RouterImpl(this@NewsDetailsActivity)
        )
    }
}
