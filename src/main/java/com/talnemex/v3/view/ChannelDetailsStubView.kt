/*
 * Renders a channel details stub as a preview image, two titles and a two-row list. The
 * DiffAdapter registers a header and a footer item type. The header's callbacks forward favorite
 * changes to the presenter and are ignored while no presenter is attached. init gives the holder's
 * list a LinearLayoutManager and this adapter. renderState then sets the preview and titles from
 * the state's info and replaces the list with one header and one footer.
 */
package com.talnemex.v3.view

import androidx.recyclerview.widget.LinearLayoutManager
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.WithId
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.ChannelDetailsStub
import com.talnemex.v3.holders.StubDetailsHolder
import com.talnemex.v3.items.ChannelDetailsFooterItem
import com.talnemex.v3.items.ChannelDetailsHeaderItem
import com.talnemex.v3.items.ChannelDetailsStubItem
import com.talnemex.v3.viewholders.ChannelDetailsFooterViewHolder
import com.talnemex.v3.viewholders.ChannelDetailsHeaderViewHolder

class ChannelDetailsStubView(
        private val holder: StubDetailsHolder
) : MvpView<ChannelDetailsStub.Presenter>(), ChannelDetailsStub.View {

    /**
     * Each register call maps an item class to its layout and to a factory that builds the view
     * holder from the inflated view.
     */
    private val adapter = DiffAdapter.create {
        register(ChannelDetailsHeaderItem::class.java, R.layout.item_channel_details_header,
                defaultMaxRecycledViews, false, { view ->
            ChannelDetailsHeaderViewHolder(view,
                    { presenter?.addToFavorites() },
                    { presenter?.removeFromFavorites() })
        }, null)
        register(ChannelDetailsFooterItem::class.java, R.layout.item_channel_details_footer,
                defaultMaxRecycledViews, false, { view ->
            ChannelDetailsFooterViewHolder(view)
        }, null)
    }

    init {
        // With no orientation given, LinearLayoutManager lays the rows out vertically.
        holder.list.layoutManager = LinearLayoutManager(holder.list.context)
        holder.list.adapter = adapter
    }

    override fun renderState(state: ChannelDetailsStubItem) {
        holder.preview.setImageEntity(state.info.preview)
        holder.toolbar.title = state.info.name
        holder.activity.title = state.info.name
        // The header receives the whole state, while the footer receives only its info; the list
        // is typed as WithId so both item types fit in it.
        adapter.showItems(listOf<WithId>(
                ChannelDetailsHeaderItem(state),
                ChannelDetailsFooterItem(state.info)
        ))
    }
}
