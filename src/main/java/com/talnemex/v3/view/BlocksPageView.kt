/*
 * Shows the blocks page as a vertical list with one row per block. showItems sets the loading and
 * offline views from the list state and hands the outer adapter only the block items of a loaded
 * state. Each block's holder owns its own horizontal adapter, which bind fills with the shared
 * content cards and the continue-watching cards. Reaching the end of the list asks the presenter
 * for more blocks.
 */
package com.talnemex.v3.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.mvp.contracts.BlocksContract
import com.talnemex.androidtv.mvp.contracts.BlocksViewContract
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.IdentityFactory
import com.talnemex.difflist.TypedViewHolder
import com.talnemex.kotlin.extensions.recyclerview.addOnEndReachedListener
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ListState
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.WatchedEpisodeViewHolder
import com.talnemex.v3.viewholders.WatchedMovieViewHolder

/** The phone's blocks page: each block a titled row of cards, more blocks loaded at the end of the list. */
class BlocksPageView(
    private val list: RecyclerView,
    private val loadingIndicator: View?,
    private val offlineLabel: View?,
    private val router: Router
) : MvpView<BlocksContract>(), BlocksViewContract {
    /**
     * The outer list knows only blocks, so any other kind of item is filtered out before it
     * reaches this adapter.
     */
    private val adapter = DiffAdapter.create {
        register<SegmentItem>(R.layout.phone_item_segment) { SegmentViewHolder(it, router) }
    }

    init {
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        // The presenter is read when the end is reached, so nothing is asked for while no
        // presenter is attached.
        list.addOnEndReachedListener { presenter?.loadMore() }
    }

    override fun showItems(state: ListState<List<Any>>) {
        loadingIndicator?.setVisible(state is ListState.Loading)
        offlineLabel?.setVisible(state is ListState.Offline)
        // Loading and Offline states clear the list, since only a Data state's items are kept; for
        // example Data([segment, banner]) shows just the segment.
        adapter.setItems((state as? ListState.Data<List<Any>>)?.data.orEmpty().filterIsInstance<SegmentItem>())
    }

    override fun onScrollOffset(topTranslate: Float, bottomTranslate: Float) {}

    /** A block: its title and its items in a row. */
    private class SegmentViewHolder(itemView: View, router: Router) : TypedViewHolder<SegmentItem>(itemView) {
        private val title = itemView.findViewById<TextView>(R.id.title)
        /**
         * Each block holder builds its own card adapter, so a recycled holder keeps that adapter
         * and bind only swaps its items.
         */
        private val items = DiffAdapter.create {
            ContentCards.register(this, router)
            // The continue-watching row's cards open as the Continue watching page's do.
            register<WatchedItem.Movie>(R.layout.phone_item_watched_card) {
                WatchedMovieViewHolder(it) { item -> router.showMovieDetails(IdentityFactory.fromId(item.item.id)) }
            }
            register<WatchedItem.Episode>(R.layout.phone_item_watched_episode_card) {
                WatchedEpisodeViewHolder(it) { item -> router.openContent(item.item.identity) }
            }
        }

        init {
            itemView.findViewById<RecyclerView>(R.id.list).let {
                it.layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.HORIZONTAL, false)
                it.adapter = items
            }
        }

        override fun bind(item: SegmentItem) {
            title.text = item.name
            // A block whose name is null or empty shows no title.
            title.setVisible(!item.name.isNullOrEmpty())
            items.setItems(item.items)
        }
    }
}
