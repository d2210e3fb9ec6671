/*
 * Builds diff adapters from one shared factory that maps four item classes to layouts and view
 * holders. Each registration resizes or wraps the inflated view, then creates a holder whose
 * clicks go through the router or through the item's own action. createAdapter wraps the given
 * router in a fresh AdapterCreationContext, and the holder lambdas read router and onItemFocused
 * from that context.
 */
package com.talnemex.androidtv.utils.adapter

import com.talnemex.androidtv.card.CardFocusHelper
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.OnAirChannelViewHolder
import com.talnemex.androidtv.holders.ProgramEventViewHolder
import com.talnemex.androidtv.holders.TitleHeaderViewHolder
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.leanback.R
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.items.SegmentMoreItem

object ArchiveAdapterCreator {

    /**
     * Created once for the object and shared by every adapter that createAdapter returns, so
     * anything that differs per adapter must come through the context.
     */
    private val adapterFactory = DiffAdapterFactory<AdapterCreationContext>(20) {
        register(OnAirChannelItem::class.java, R.layout.item_on_air_channel, defaultMaxRecycledViews, false, {
            HorizontalListAdapterCreator.applyItemWidth(it, R.dimen.item_preview_width)
            // A null focused id is dropped, and any other id goes to onItemFocused.
            OnAirChannelViewHolder(it,
                                    RouterActionHandler<OnAirChannelItem>(router) { item ->
                                        showPlayer(item.contentIdentity)
                                    },
                                    { id -> id?.let(onItemFocused) })
        }, null)
        register(ProgramEventItem::class.java, R.layout.item_program_event, defaultMaxRecycledViews, false, {
            HorizontalListAdapterCreator.applyItemWidth(it, R.dimen.item_preview_width)
            ProgramEventViewHolder(it, RouterActionHandler<ProgramEventItem>(router) { item -> showEventPlayerOrDetails(item) })
        }, null)
        // Passes 5 where the other registrations pass defaultMaxRecycledViews.
        register(SegmentMoreItem::class.java, R.layout.item_segment_more, 5, false, {
            HorizontalListAdapterCreator.applyItemWidth(it, R.dimen.item_poster_width)
            CardFocusHelper(it)
            CardViewHolder<SegmentMoreItem>(it, { item -> item.action.perform() })
        }, null)
        val getGenericField: (HeaderItem<*>) -> Any? = { it.item }
        // The check compares exact classes, so a header that holds a CollectionTitle subclass, or
        // holds null, does not match.
        register(HeaderItem::class.java, R.layout.item_grid_title_header, defaultMaxRecycledViews, true,
                { GenericListViewHolder(it, TitleHeaderViewHolder(it)) },
                // Only headers whose collection is exactly a CollectionTitle use this view
                { getGenericField(it as HeaderItem<*>)?.javaClass == CollectionTitle::class.java })
    }

    /**
     * Only the router is set, so the focus callback is the no-op default and each adapter gets its
     * own new view pool.
     */
    fun createAdapter(router: Router): DiffAdapter = adapterFactory.create(AdapterCreationContext(router))
}
