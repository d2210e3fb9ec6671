/*
 * Presenter for one news item, keyed by the id it is built with. Each time a view attaches it
 * loads the item through its store and passes it to the view, and showIdentity sends the view a
 * news identity for the same id.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.androidtv.mvp.contracts.NewsDetailsPresenterContract
import com.talnemex.androidtv.mvp.contracts.NewsDetailsViewContract
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toItemTask
import com.talnemex.v3.items.ContentIdentity
import tv.shared.app.presentation.interactors.NewsDetailsStore

class NewsDetailsPresenter(
    private val newsId: String
) : MvpPresenter<NewsDetailsViewContract>(), NewsDetailsPresenterContract {
    private val state = NewsDetailsStore()

    override fun showIdentity() {
        view?.showIdentity(ContentIdentity.news(newsId))
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runTask(state.load(newsId).toItemTask(onSuccess = { view?.showNews(it) }))
    }
}
