/*
 * Shows the archive as a vertical list: a header row, one segment row per channel and, while more
 * pages exist, a loading row at the end. The RecyclerView asks the presenter for more data when
 * its end is reached and reports the visible range once scrolling stops. The scroll-to-focus
 * helper is shared by the layout manager and the zoom helper, so both use the same top offset.
 */
package com.talnemex.androidtv.mvp.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.holders.SegmentViewHolder
import com.talnemex.androidtv.holders.TitleHeaderViewHolder
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mainscreen.helpers.FocusLoadHelper
import com.talnemex.androidtv.mainscreen.helpers.MainScreenCallbackHelper
import com.talnemex.androidtv.mainscreen.helpers.MainScreenPageGridZoomHelper
import com.talnemex.androidtv.mvp.contracts.ArchivePageContract
import com.talnemex.androidtv.mvp.contracts.ArchivePageViewContract
import com.talnemex.androidtv.utils.adapter.ArchiveAdapterCreator
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.LoadingItem
import com.talnemex.v3.navigation.Router
import lib.tv.core.items.ChannelItem
import com.talnemex.v3.items.CollectionTitle
import com.talnemex.v3.items.HeaderItem
import lib.tv.core.items.PageState
import com.talnemex.kotlin.extensions.recyclerview.addOnEndReachedListener
import androidx.core.os.bundleOf
import com.talnemex.app.Page
import com.talnemex.pagemanager.PageNavigator
import com.talnemex.v3.items.OnAirChannelItem

class ArchivePageView(
    val router: Router,
    private val list: RecyclerView,
    private val header: CollectionTitle,
    private val orbsContentPlace: OrbsHandler?,
) : MvpView<ArchivePageContract>(), ArchivePageViewContract, MainScreenCallback {
    /**
     * The offset comes from the leanback top guideline dimension.
     */
    private val scrollToFocusHelper = ScrollToFocusHelper.createVerticalWithOffset(resources.getDimensionPixelOffset(R.dimen.leanback_top_guideline))
    private val layoutManager = LinearLayoutManagerAndroidTv.createWithHelper(list.context, false, scrollToFocusHelper)
    private val adapter = DiffAdapter.create {
        register(ChannelItem::class.java, R.layout.item_segment, defaultMaxRecycledViews, false, {
            // Each channel row gets its own inner archive adapter, and its "more" action opens the
            // archive channel page with the channel wrapped as an OnAirChannelItem under the
            // "item" key.
            SegmentViewHolder(it, router, adapter = ArchiveAdapterCreator.createAdapter(router), onMoreClick = { channelItem: ChannelItem ->
                PageNavigator.showPage(Page.ARCHIVE_CHANNEL, bundleOf("item" to OnAirChannelItem.fromChannel(channelItem.channel)))
            })
        }, null)
        register(LoadingItem::class.java, R.layout.item_loading_row, defaultMaxRecycledViews, true, { CardViewHolder(it) }, null)
        // Only headers that wrap a collection title are handled by this holder
        register(HeaderItem::class.java, R.layout.item_grid_title_header, defaultMaxRecycledViews, true, {
            // The filter compares exact classes, so a subclass of CollectionTitle would not match
            // this holder.
            GenericListViewHolder(it, TitleHeaderViewHolder(it))
        }, { item: Any -> (item as HeaderItem<*>).item.javaClass == CollectionTitle::class.java })
    }

    init {
        // With no animator, each setItems shows its changes at once.
        list.itemAnimator = null
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.addOnEndReachedListener {
            // Does nothing while no presenter is attached.
            presenter?.loadMore()
        }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The range is reported only when the list comes to rest, not on every scroll
                // step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = (list.layoutManager as LinearLayoutManager)
                    val start = layoutManager.findFirstVisibleItemPosition()
                    val end = layoutManager.findLastVisibleItemPosition()
                    presenter?.let {
                        // Only the start is shifted by one, matching the header at position 0:
                        // positions 1 to 6 visible are reported as 0 and 6.
                        it.onVisibleRangeChanged(start - 1, end)
                    }
                }
            }
        })
    }

    /**
     * Properties and init blocks run in textual order, so this helper exists only after the first
     * init block has set up the list.
     */
    private val zoomHelper: MainScreenCallback =
        MainScreenCallbackHelper(list.context, helpers = listOf(MainScreenPageGridZoomHelper(list, scrollToFocusHelper)))

    init {
        orbsContentPlace?.let { FocusLoadHelper(list, orbsPlace = true, consumer = { onGetFocus -> it.handleContentPlace(onGetFocus) }) }
    }

    override fun showItems(state: PageState) {
        // A null items list leaves the current rows unchanged.
        state.items?.let { channels ->
            val loadingRow = if (state.hasMore) LoadingItem else null
            // The header is always first; listOfNotNull drops the loading row when hasMore is
            // false, so three channels give five rows with more pages and four without.
            val items = listOfNotNull(HeaderItem(header, true), *channels.toTypedArray(), loadingRow)
            adapter.setItems(items)
        }
    }

    override fun onScrollOffset(topTranslate: Float, bottomTranslate: Float) {
        zoomHelper.onScrollOffset(topTranslate, bottomTranslate)
    }
}
