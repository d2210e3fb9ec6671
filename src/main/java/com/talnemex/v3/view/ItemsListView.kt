/*
 * Shows the phone's paged vertical list of content. One diff adapter holds the caller's extra
 * kinds, the shared content cards, guide events, continue-watching headers and items, and featured
 * products, each opening its screen through the router. Updates arrive through renderState, or
 * through showState, which wraps an incremental list state into the same update. Reaching the end
 * of the list asks the presenter to load more.
 */
package com.talnemex.v3.view

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.DiffAdapterFactory
import com.talnemex.difflist.DiffListData
import com.talnemex.difflist.IdentityFactory
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.incremental.list.ItemsListState
import com.talnemex.kotlin.extensions.recyclerview.addOnEndReachedListener
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.ContentListener
import com.talnemex.v3.contract.ItemsList
import com.talnemex.v3.contract.ItemsView
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.items.ContinueWatchingHeader
import com.talnemex.v3.items.FeaturedProductCompactItem
import com.talnemex.v3.items.FeaturedProductFullItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ContinueWatchingHeaderViewHolder
import com.talnemex.v3.viewholders.FeaturedProductCompactViewHolder
import com.talnemex.v3.viewholders.TvGuideEventViewHolder
import com.talnemex.v3.viewholders.WatchedEpisodeViewHolder
import com.talnemex.v3.viewholders.WatchedMovieViewHolder

/**
 * The phone's list of content: cards, watched items under their day's header, events, featured products
 * (and the kinds [extraKinds] adds, before those). More
 * are asked for at the end of the list; the empty label shows when a finished list is empty.
 */
class ItemsListView(
    list: RecyclerView,
    private val loadingIndicator: View?,
    private val offlineLabel: View?,
    router: Router,
    private val emptyLabel: View? = null,
    extraKinds: DiffAdapterFactory.Builder<Unit>.() -> Unit = {}
) : MvpView<ContentListener>(), ItemsView, ItemsList.View {
    private val adapter = DiffAdapter.create {
        // extraKinds runs with this builder as its receiver, so it registers straight into the
        // same adapter.
        extraKinds()
        ContentCards.register(this, router)
        register<ProgramEventItem>(R.layout.item_tv_guide_event) {
            // Tapping an event opens its channel's details, not the event itself.
            TvGuideEventViewHolder(it) { item -> router.showChannelDetails(IdentityFactory.fromId(item.channelId)) }
        }
        register<ContinueWatchingHeader>(R.layout.phone_item_header) { ContinueWatchingHeaderViewHolder(it) }
        register<WatchedItem.Movie>(R.layout.phone_item_watched) {
            WatchedMovieViewHolder(it) { item -> router.showMovieDetails(IdentityFactory.fromId(item.item.id)) }
        }
        // An episode in progress plays on (as the TV's continue-watching row does).
        register<WatchedItem.Episode>(R.layout.phone_item_watched_episode) {
            WatchedEpisodeViewHolder(it) { item -> router.openContent(item.item.identity) }
        }
        register<FeaturedProductCompactItem>(R.layout.phone_item_product) {
            FeaturedProductCompactViewHolder(it) { item -> router.showProductDetails(item.id) }
        }
        // A product with a banner (a wide card elsewhere) is shown on the same compact card.
        register<FeaturedProductFullItem>(R.layout.phone_item_product) {
            // The full item is turned into a compact one from its info and payment status, then
            // bound through a compact holder on the same view, so both kinds respond to a click
            // the same way.
            val card = FeaturedProductCompactViewHolder(it) { item -> router.showProductDetails(item.id) }
            object : TypedViewHolder<FeaturedProductFullItem>(it) {
                override fun bind(item: FeaturedProductFullItem) = card.bindItem(FeaturedProductCompactItem(item.info, item.paymentStatus))
            }
        }
    }

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        // More is asked for only while a presenter is attached.
        list.addOnEndReachedListener { presenter?.loadMore() }
    }

    override fun renderState(mayOfflineState: ListUpdate<out DiffListData<*>>) {
        // Null slots in the data are dropped before display.
        val items = mayOfflineState.data.items.filterNotNull()
        // hasMore stands for loading here, so a list that may still grow counts as loading.
        val loading = mayOfflineState.data.hasMore
        // Each label shows only for an empty list, and at most one shows at a time: offline comes
        // first, then loading, then empty. For example, online with hasMore false and no items
        // shows the empty label.
        loadingIndicator?.setVisible(!mayOfflineState.isOffline && loading && items.isEmpty())
        offlineLabel?.setVisible(mayOfflineState.isOffline && items.isEmpty())
        emptyLabel?.setVisible(!mayOfflineState.isOffline && !loading && items.isEmpty())
        adapter.setItems(items)
    }

    // isLoading fills the hasMore slot, so an incremental list that is loading shows the indicator
    // while it is empty.
    override fun showState(state: MayOfflineState<out ItemsListState<*>>) =
        renderState(ListUpdate(state.isOffline, DiffListData(state.state.items, state.state.isLoading)))
}
