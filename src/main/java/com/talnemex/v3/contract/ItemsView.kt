package com.talnemex.v3.contract

import com.talnemex.difflist.DiffListData
import com.talnemex.v3.interactors.offline.ListUpdate

/** A list of content that shows the items loaded so far. */
interface ItemsView {
    fun renderState(mayOfflineState: ListUpdate<out DiffListData<*>>)
}
