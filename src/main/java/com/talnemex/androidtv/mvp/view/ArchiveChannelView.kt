/*
 * Shows one archive channel's content as a list: an ItemsListView with an archive adapter holds
 * the rows, showTitle sets a CollectionTitle header and each showState replaces the rows.
 */
package com.talnemex.androidtv.mvp.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mainscreen.helpers.FocusLoadHelper
import com.talnemex.androidtv.mvp.contracts.ArchiveChannelContract
import com.talnemex.androidtv.utils.adapter.ArchiveAdapterCreator
import com.talnemex.difflist.WithId
import com.talnemex.mvp.MvpView
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.difflist.DiffListData

class ArchiveChannelView(
    router: Router,
    list: RecyclerView,
    loadingIndicator: View,
    offlineLabel: View,
    canHandleContentPlaceForOrbs: OrbsHandler? = null
) : MvpView<Any>(), ArchiveChannelContract {
    private val itemsList = ItemsListView(
        router = router,
        list = list,
        loadingIndicator = loadingIndicator,
        offlineLabel = offlineLabel,
        adapter = ArchiveAdapterCreator.createAdapter(router)
    )

    init {
        // Only when a handler is given does a FocusLoadHelper forward the list's focus callback to
        // handleContentPlace; with null nothing is attached.
        canHandleContentPlaceForOrbs?.let { FocusLoadHelper(list, orbsPlace = true, consumer = { onGetFocus -> it.handleContentPlace(onGetFocus) }) }
    }

    override fun showTitle(title: String) {
        itemsList.setHeader(CollectionTitle(title))
    }

    override fun showState(state: DiffListData<out WithId>) {
        // Items and hasMore are copied into a new DiffListData and handed to the list with a false
        // flag.
        itemsList.update(ListUpdate(false, DiffListData(state.items, state.hasMore)))
    }
}
