package com.talnemex.androidtv.mvp.contracts

import lib.common.archive.items.ArchiveData
import lib.tv.core.items.PageState

/** What the archive page's presenter does for its view: load the events of the channels in view (to exclusive). */
interface ArchivePageCallback {
    fun onVisibleRangeChanged(from: Int, to: Int)
}

/** The view's calls on the presenter. */
interface ArchivePageContract : ArchivePageCallback {
    fun loadMore()
}

/** The archive page as its presenter speaks to it. */
interface ArchivePageView {
    fun showArchive(archive: ArchiveData)
}

/** The archive page as its view shows it. */
interface ArchivePageViewContract : ArchivePageView {
    fun showItems(state: PageState)

    override fun showArchive(archive: ArchiveData) = showItems(PageState(archive.channels, archive.hasMore))

    fun onScrollOffset(topTranslate: Float, bottomTranslate: Float)
}
