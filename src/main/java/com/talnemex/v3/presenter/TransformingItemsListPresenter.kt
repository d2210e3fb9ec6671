package com.talnemex.v3.presenter

import com.talnemex.difflist.DiffListData
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.items.ContentIdentity

/**
 * A list whose items pass through [transform] before they are shown, as each state arrives and again
 * when the current item changes (so a transform that marks the current item shows the new mark).
 */
open class TransformingItemsListPresenter(
    private val transform: (List<Any>) -> List<Any>
) : ItemsListPresenter() {
    private var lastState: ListUpdate<DiffListData<*>>? = null

    override fun onStateChanged(state: ListUpdate<DiffListData<*>>) {
        lastState = state
        super.onStateChanged(ListUpdate(state.isOffline, DiffListData(transform(state.data.items.filterNotNull()), state.data.hasMore)))
    }

    override fun selectItem(content: ContentIdentity) {
        super.selectItem(content)
        lastState?.let { super.onStateChanged(ListUpdate(it.isOffline, DiffListData(transform(it.data.items.filterNotNull()), it.data.hasMore))) }
    }
}
