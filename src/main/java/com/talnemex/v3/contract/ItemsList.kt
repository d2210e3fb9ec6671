package com.talnemex.v3.contract

import com.talnemex.incremental.list.ItemsListState
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.ContentIdentity

/** A list of content shown from its loading state, with the offline flag. */
interface ItemsList {
    interface View {
        fun showState(state: MayOfflineState<out ItemsListState<*>>)
    }

    /** What the list tells its presenter; reaching the end is [onScrollNearToEnd]. */
    interface Presenter : ContentListener {
        fun onScroll(firstVisibleIndex: Int, lastVisibleIndex: Int)

        fun onScrollNearToEnd()

        fun onItemReadyForPreview(content: ContentIdentity)

        override fun onEndReached() = onScrollNearToEnd()
    }
}
