/*
 * Shows a page of content blocks in a single-column grid, with an optional header row and with
 * loading and offline views switched by the list state. The horizontal flag sets how the grid
 * manager is built, moves the loading indicator to the top and removes the zoom helper. Without
 * that helper, scroll offsets set the list's bottom padding instead. The adapter's "show all"
 * action and the end of the list both go to the presenter.
 */
package com.talnemex.androidtv.mvp.view

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.androidtv.mainscreen.OrbsHandler
import com.talnemex.androidtv.mainscreen.helpers.FocusLoadHelper
import com.talnemex.androidtv.mainscreen.helpers.MainScreenCallbackHelper
import com.talnemex.androidtv.mainscreen.helpers.MainScreenPageGridZoomHelper
import com.talnemex.androidtv.mvp.contracts.BlocksContract
import com.talnemex.androidtv.mvp.contracts.BlocksViewContract
import com.talnemex.androidtv.utils.adapter.VerticalBlocksAdapterCreator
import com.talnemex.leanback.R
import com.talnemex.mvp.MvpView
import com.talnemex.v3.items.BannerSection
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.ContentSegmentItem
import com.talnemex.v3.items.ListState
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.ShortSegmentItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.items.HeaderItem
import com.talnemex.kotlin.extensions.recyclerview.addOnEndReachedListener
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.kotlin.extensions.view.setPaddings
import kotlin.reflect.KClass

class BlocksPageView(
    val router: Router,
    private val list: RecyclerView,
    private val loadingIndicator: View?,
    private val offlineLabel: View?,
    private val orbsContentPlace: OrbsHandler?,
    private var header: Any?,
    horizontal: Boolean,
) : MvpView<BlocksContract>(), BlocksViewContract, MainScreenCallback {
    private val scrollToFocusHelper = ScrollToFocusHelper.createVerticalWithOffset(list.resources.getDimensionPixelOffset(R.dimen.leanback_top_guideline))
    /**
     * One span, and the last argument is the inverse of the horizontal flag.
     */
    private val gridLayoutManager: GridLayoutManager = GridLayoutManagerAndroidTv(list.context, 1, scrollToFocusHelper, !horizontal)
    /**
     * A "show all" on a block passes its ContentIdentity to the presenter, or does nothing if none
     * is attached.
     */
    private val adapter = VerticalBlocksAdapterCreator.create(router) { content: ContentIdentity -> presenter?.showAll(content) }

    init {
        list.itemAnimator = null
        list.layoutManager = gridLayoutManager
        list.adapter = adapter
        // The RecyclerView itself does not take focus, so focus lands on its item views.
        list.isFocusable = false
        list.addOnEndReachedListener {
            presenter?.loadMore()
        }
        if (horizontal) {
            (loadingIndicator?.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            loadingIndicator?.let {
                it.setPaddings(top = list.resources.getDimensionPixelSize(R.dimen.item_padding))
            }
        }
        gridLayoutManager.setItemPrefetchEnabled(true)
        // Prefetching is on, with an initial count of five items.
        gridLayoutManager.setInitialPrefetchItemCount(5)
    }

    /**
     * Only the vertical mode zooms; the offline label and loading indicator go to the helper with
     * the list.
     */
    private val zoomHelper: MainScreenCallback? = if (!horizontal) {
        MainScreenCallbackHelper(list.context, listOfNotNull(offlineLabel, loadingIndicator), listOf(MainScreenPageGridZoomHelper(list, scrollToFocusHelper)))
    } else {
        null
    }

    init {
        orbsContentPlace?.let { FocusLoadHelper(list, orbsPlace = true, consumer = { onGetFocus -> it.handleContentPlace(onGetFocus) }) }
    }

    override fun showItems(state: ListState<List<Any>>) {
        // Every state other than Data gives an empty block list, so the page then shows at most
        // the header.
        val blocks = (state as? ListState.Data<List<Any>>)?.data.orEmpty()

        loadingIndicator?.setVisible(state is ListState.Loading)
        offlineLabel?.setVisible(state is ListState.Offline)

        // A first block whose exact class is in segmentTypes gives true and any other gives false;
        // with no blocks the result is true only while loading, so an Offline state gives false.
        val useHorizontalElements = blocks.firstOrNull()?.let { it::class in segmentTypes } ?: (state is ListState.Loading)
        // A null header adds no row, and the blocks follow in order.
        val items = listOfNotNull(header?.let { HeaderItem(it, useHorizontalElements) }, *blocks.toTypedArray())
        adapter.setItems(items)
    }

    override fun onScrollOffset(topTranslate: Float, bottomTranslate: Float) {
        // Without a zoom helper, both translations are ignored and the bottom padding is set to
        // the helper's scroll offset.
        zoomHelper?.onScrollOffset(topTranslate, bottomTranslate) ?: list.setPaddings(bottom = scrollToFocusHelper.scrollOffset)
    }

    private companion object {
        /**
         * Block classes that count as horizontal segments when they come first on the page.
         */
        val segmentTypes: Set<KClass<out SegmentItem>> = setOf(
            ContentSegmentItem::class,
            ShortSegmentItem::class,
            SearchResultSegmentItem::class,
            ContentByProductSegment::class,
            BannerSection::class
        )
    }
}
