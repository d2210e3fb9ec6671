package com.talnemex.androidtv.mvp.contracts

import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.NewsItem
import com.talnemex.v3.items.WatchAvailabilityState

/** What the news details view shows. */
data class NewsDetailsState(val news: NewsItem, val watchAvailability: WatchAvailabilityState)

/** The presenter: [showIdentity] hands the view the news item to open. */
interface NewsDetailsPresenterContract {
    fun showIdentity()

    // the view's call

    fun watch() = showIdentity()
}

typealias NewsDetailsPresenter2 = NewsDetailsPresenterContract

/** The news details view. */
interface NewsDetailsViewContract {
    fun render(state: NewsDetailsState)

    fun openContent(content: ContentIdentity)

    // the presenter's calls

    fun showNews(state: NewsDetailsState) = render(state)

    fun showIdentity(content: ContentIdentity) = openContent(content)
}
