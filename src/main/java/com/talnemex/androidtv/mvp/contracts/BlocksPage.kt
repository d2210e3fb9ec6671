package com.talnemex.androidtv.mvp.contracts

import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ListState

/** What a blocks page's presenter does for its view. */
interface BlocksPageCallback {
    fun onContentSelected(content: ContentIdentity)
}

/** The view's calls on the presenter: open a block's whole collection, load the next blocks. */
interface BlocksContract : BlocksPageCallback {
    fun showAll(content: ContentIdentity)

    fun loadMore()
}

/** A blocks page as its view shows it; the presenter speaks to it as [BlocksPageView]. */
interface BlocksViewContract {
    fun showItems(state: ListState<List<Any>>)

    fun onScrollOffset(topTranslate: Float, bottomTranslate: Float)

    // the presenter's call

    fun showState(state: ListState<List<Any>>) = showItems(state)
}

typealias BlocksPageView = BlocksViewContract
