/*
 * ItemsListView drives a RecyclerView grid from list updates. Its init block wires a diff adapter,
 * a TV grid layout manager, dividers and an end-of-list listener once. Each renderState call then
 * picks a span count from the first relevant item, toggles the loading and offline views, and
 * rebuilds the adapter list with a header, the content, an optional empty state and a trailing
 * loading row. showState converts an ItemsListState into the same path, and setHeader replays the
 * last update so a new header shows without new data.
 */
package com.talnemex.androidtv.mvp.view

import android.view.View
import androidx.recyclerview.widget.GridLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.holders.EmptyHeaderHolder
import com.talnemex.androidtv.holders.EventViewHolderChannelsWithPreview
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.SegmentViewHolder
import com.talnemex.androidtv.list.core.FocusHandler
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.androidtv.mainscreen.helpers.MainScreenPageGridZoomHelper
import com.talnemex.androidtv.mainscreen.helpers.MainScreenScrollDelegate
import com.talnemex.androidtv.utils.adapter.VerticalGridAdapterCreator
import com.talnemex.difflist.DiffAdapter
import com.talnemex.features.featuredProducts.FeaturedProductItem
import com.talnemex.features.player.related.RelatedItemWrapper
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.ContentListener
import com.talnemex.v3.contract.ItemsView
import com.talnemex.v3.contract.ItemsList
import com.talnemex.incremental.list.ItemsListState
import com.talnemex.v3.interactors.offline.MayOfflineState
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.items.BannerSection
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.GridHeaderItem
import com.talnemex.v3.items.LoadingItem
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.items.NewsItem2
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.OnAirSelectableChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.SelectableItem
import com.talnemex.v3.items.ShortSegmentItem
import com.talnemex.v3.items.WatchedItem
import com.talnemex.v3.navigation.Router
import com.talnemex.difflist.DiffListData
import com.talnemex.features.filters.items.DiffAdapterItems
import com.talnemex.v3.items.EmptyHeaderItem
import com.talnemex.v3.items.EmptyStateItem
import com.talnemex.v3.items.HeaderItem
import com.talnemex.kotlin.extensions.recyclerview.addDivider
import com.talnemex.kotlin.extensions.recyclerview.setOnEndReachedListener
import com.talnemex.kotlin.extensions.view.setVisible

class ItemsListView(
        private val router: Router,
        list: RecyclerView,
        private val loadingIndicator: View?,
        private val offlineLabel: View?,
        defaultHeader: Any = EmptyHeaderItem,
        spacing: Boolean = false,
        private val isEmptyViewEnabled: Boolean = false,
        private val alignToSpan:Boolean = true,
        adapter: DiffAdapter? = null,
        private val spanCount: Int? = null,
        private val headerEnabled: Boolean = false,
        helper: ScrollToFocusHelper? = null,
        layoutListener: ((RecyclerView) -> FocusHandler)? = null,
        dividers: Boolean = true,
        onEndReached: (() -> Unit)? = null
) : MvpView<ContentListener>(), ItemsView, ItemsList.View, MainScreenCallback {
    /**
     * The default helper keeps the focused row at the leanback top guideline offset.
     */
    private val scrollToFocusHelper = helper
            ?: ScrollToFocusHelper.createVerticalWithOffset(list.resources.getDimensionPixelOffset(com.talnemex.leanback.R.dimen.leanback_top_guideline))

    private val adapter: DiffAdapter = adapter ?: createAdapter()
    /**
     * Starts with one span; the spanCount argument or renderState sets the real count.
     */
    private val layoutManager = GridLayoutManagerAndroidTv(list.context, 1, scrollToFocusHelper, handlerFactory = layoutListener)
    private var header: Any = defaultHeader
    private val scrollDelegate: MainScreenCallback

    /**
     * The last update received, kept so setHeader can render again. It stays null until the first
     * render, so an earlier setHeader only stores the header.
     */
    private var listUpdate: ListUpdate<out DiffListData<*>>? = null

    init {
        list.run {
            // No item animations run when the adapter's items are replaced.
            itemAnimator = null
            layoutManager = this@ItemsListView.layoutManager
            // Uses the creator's shared pool, so view holders can be reused across grids that use
            // the same pool.
            setRecycledViewPool(VerticalGridAdapterCreator.recycledViewPool)
            this.adapter = this@ItemsListView.adapter
            if (dividers) {
                addDivider(
                        resources.getDimensionPixelSize(com.talnemex.leanback.R.dimen.grid_items_divider_size),
                        setOf(
                                SegmentViewHolder::class,
                                GenericListViewHolder::class,
                                EmptyHeaderHolder::class,
                                EventViewHolderChannelsWithPreview::class
                        ))
            }
        }
        // Null status views are dropped; the delegate gets the remaining views and a zoom helper
        // for this grid.
        scrollDelegate = MainScreenScrollDelegate(
                list.context,
                listOfNotNull(offlineLabel, loadingIndicator),
                listOf(MainScreenPageGridZoomHelper(list, scrollToFocusHelper))
        )
        layoutManager.setItemPrefetchEnabled(true)
        // A fixed spanCount set here also turns off the span detection in renderState.
        if (spanCount != null) layoutManager.spanCount = spanCount
        updatePrefetchCount()

        // The presenter may be null before it is attached; the extra onEndReached callback still
        // runs.
        list.setOnEndReachedListener {
            presenter?.loadMore()
            onEndReached?.invoke()
        }
    }

    private fun createAdapter(): DiffAdapter {
        return VerticalGridAdapterCreator.createAdapter(router) { content: ContentIdentity ->
            presenter?.onItemClick(content)
        }
    }

    /**
     * Drops the last partial row, but only while more can be loaded. For example, with 6 spans and
     * 14 items, 12 are kept. The final page keeps all its items.
     */
    private fun trimToSpanMultiple(hasData: Boolean, content: List<Any>): List<Any> {
        val spanCount = layoutManager.spanCount
        if (hasData && alignToSpan && content.isNotEmpty() && content.size % spanCount != 0) {
            return content.subList(0, (content.size / spanCount) * spanCount)
        }
        return content
    }

    private fun updatePrefetchCount() {
        // Prefetches five rows, so 4 spans give 20 items.
        layoutManager.setInitialPrefetchItemCount(layoutManager.spanCount * 5)
    }

    override fun renderState(mayOfflineState: ListUpdate<out DiffListData<*>>) {
        listUpdate = mayOfflineState
        val content = mayOfflineState.data.items.filterNotNull()

        if (spanCount == null) {
            // Items in skippedItemClasses don't decide the span. If every item is skipped or the
            // list is empty, the current span count stays.
            content.firstOrNull { it::class !in skippedItemClasses }?.let { firstItem ->
                val spanCount = when {
                    // Try to retrieve recommended spanCount from first element
                    firstItem is SpanCountProvider -> firstItem.getSpanCount()
                    // Wide cards take 4 spans, list rows 1, news and featured products 2, and any
                    // other item 6.
                    firstItem::class in wideItemClasses -> 4
                    firstItem::class in narrowItemClasses -> 1
                    firstItem::class == NewsItem2::class || firstItem::class == FeaturedProductItem.Full::class || firstItem::class == FeaturedProductItem.Compact::class -> 2
                    else -> 6
                }

                // Only changes the layout manager when the count differs, which avoids a needless
                // relayout and prefetch reset.
                if (layoutManager.spanCount != spanCount) {
                    layoutManager.spanCount = spanCount
                    updatePrefetchCount()
                }
            }
        }

        val isOffline = mayOfflineState.isOffline
        val canUpdate = mayOfflineState.data.hasMore
        val isEmpty = content.isEmpty()
        // hasData is true only when more pages may come and something is already shown.
        val hasData = canUpdate && !isEmpty

        // The loader shows only for an empty online list that expects data; the offline label
        // shows only for an empty offline list.
        loadingIndicator?.setVisible(!isOffline && canUpdate && isEmpty)
        offlineLabel?.setVisible(isOffline && isEmpty)

        // With a first item, this is true only for section-like classes. With an empty list, it is
        // true when online and more is expected.
        val sectionTitle = content.firstOrNull()?.let { it::class in sectionItemClasses } ?: (!isOffline && canUpdate)

        // The empty state needs the flag, an online list with nothing more to load, and content
        // that is empty or made only of banners and filter items.
        val showEmptyState = isEmptyViewEnabled && !isOffline && !canUpdate &&
                (isEmpty || content.all { it::class in headerItemClasses })

        val contentTrimmed = trimToSpanMultiple(hasData, content)

        // The rows come in this order: an optional leading loader, the header, the trimmed
        // content, the empty state and a trailing loader. listOfNotNull removes the rows that are
        // turned off.
        adapter.setItems(listOfNotNull(
                if (headerEnabled && hasData) LoadingItem else null,
                HeaderItem(header, sectionTitle),
                *contentTrimmed.toTypedArray(),
                if (showEmptyState) EmptyStateItem else null,
                if (hasData) LoadingItem else null
        ))
    }

    /**
     * The state's isLoading flag is passed as the second DiffListData argument, which renderState
     * reads through data.hasMore.
     */
    override fun showState(state: MayOfflineState<out ItemsListState<*>>) =
            renderState(ListUpdate(state.isOffline, DiffListData(state.state.items, state.state.isLoading)))

    // Implemented by items that suggest the grid's span count themselves
    interface SpanCountProvider {
        fun getSpanCount(): Int
    }

    /**
     * The header is kept even before the first update and is used on every later render.
     */
    fun setHeader(header: Any) {
        this.header = header
        listUpdate?.let { renderState(it) }
    }

    override fun onOffsetChanged(x: Float, y: Float) {
        scrollDelegate.onOffsetChanged(x, y)
    }

    companion object {
        /**
         * Items that alone still count as an empty list for the empty state.
         */
        private val headerItemClasses = setOf(
                BannerSection::class,
                DiffAdapterItems::class
        )

        /**
         * A first item from this set marks the header as a section title.
         */
        private val sectionItemClasses = setOf(
                SegmentItem::class,
                ShortSegmentItem::class,
                SearchResultSegmentItem::class,
                ContentByProductSegment::class,
                GridHeaderItem::class,
                BannerSection::class
        )

        /**
         * These items get 4 spans.
         */
        private val wideItemClasses = setOf(
                OnAirChannelItem::class,
                ProgramEventItem::class,
                MatchHighlightItem::class,
                CardItem2::class,
                RelatedItemWrapper::class
        )

        /**
         * These items get one full-width span. GridHeaderItem is also in sectionItemClasses.
         */
        private val narrowItemClasses = setOf(
                WatchedItem.Movie::class,
                WatchedItem.Episode::class,
                GridHeaderItem::class
        )

        /**
         * These items are ignored when choosing the span count from the first item.
         */
        private val skippedItemClasses = setOf(
                DiffAdapterItems::class,
                BannerSection::class,
                OnAirSelectableChannelItem::class,
                SelectableItem::class
        )
    }
}
