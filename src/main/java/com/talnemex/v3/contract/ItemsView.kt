package com.talnemex.v3.contract

import com.talnemex.difflist.DiffListData
import com.talnemex.v3.interactors.offline.ListUpdate

/** A list of content shown from a [ListUpdate]; setItems and update are other names of the one call. */
interface ItemsView {
    fun renderState(mayOfflineState: ListUpdate<out DiffListData<*>>)

    fun setItems(update: ListUpdate<out DiffListData<*>>) = renderState(update)

    fun update(update: ListUpdate<out DiffListData<*>>) = renderState(update)
}
