/*
 * Renders a series stub's details: the preview image, toolbar and activity titles, and a vertical
 * list made of one header item and one footer item, both built from the same BaseVodInfo. The
 * adapter is built with both row types registered when the view is constructed, and the init block
 * then wires it into the list. Each renderState call refreshes every part from the state it is
 * given. Trailer taps in the footer row go straight to the router rather than through the
 * presenter.
 */
package com.talnemex.v3.view

import androidx.recyclerview.widget.LinearLayoutManager
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.WithId
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.SeriesDetailsStub
import com.talnemex.v3.holders.StubDetailsHolder
import com.talnemex.v3.items.BaseVodInfo
import com.talnemex.v3.items.SeriesDetailsFooterItem
import com.talnemex.v3.items.SeriesDetailsHeaderItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.SeriesDetailsFooterViewHolder
import com.talnemex.v3.viewholders.vodDetailsHeaderHolder

class SeriesDetailsStubView(
    private val holder: StubDetailsHolder,
    val router: Router
) : MvpView<SeriesDetailsStub.Presenter>(), SeriesDetailsStub.View {
    /**
     * Each item class is mapped to its own layout and view holder, so showItems can mix header and
     * footer items in one list.
     */
    private val adapter = DiffAdapter.create {
        register<SeriesDetailsHeaderItem>(R.layout.item_vod_details_header) {
            vodDetailsHeaderHolder(it)
        }

        register<SeriesDetailsFooterItem>(R.layout.item_series_details_footer) {
            // The lambda gives the footer holder a way to open the trailer player through the
            // router.
            SeriesDetailsFooterViewHolder(it, { trailer -> router.showTrailerPlayer(trailer) }, false)
        }
    }

    init {
        // A RecyclerView lays out nothing until it has a layout manager, so this is set before the
        // adapter is attached.
        holder.list.layoutManager = LinearLayoutManager(holder.list.context)
        holder.list.adapter = adapter
    }

    override fun renderState(state: BaseVodInfo) {
        holder.preview.setImageEntity(state.preview)
        holder.toolbar.title = state.name
        holder.activity.title = state.name
        // Each call swaps the whole list for exactly two items, header first, then footer.
        adapter.showItems(listOf(SeriesDetailsHeaderItem(state), SeriesDetailsFooterItem(state)))
    }
}
