package com.talnemex.androidtv.mvp.contracts

import com.talnemex.difflist.DiffListData
import com.talnemex.difflist.WithId

/** A channel's archive as its view shows it; the presenter speaks to it as [ArchiveChannelView]. */
interface ArchiveChannelContract {
    fun showTitle(title: String)

    fun showState(state: DiffListData<out WithId>)

    // the presenter's calls

    fun setChannelName(name: String) = showTitle(name)

    fun showItems(items: DiffListData<out WithId>) = showState(items)
}

typealias ArchiveChannelView = ArchiveChannelContract
