/*
 * Binds a RecyclerView to a diffing adapter of episode, on-air channel, channel event and movie
 * poster items, and keeps it scrolled to the item with the selected id. The init block installs
 * the layout manager, the adapter and a divider. It also adds a scroll listener that reports the
 * visible range to the presenter whenever scrolling stops. Callers push data through updateItems,
 * which repositions the list only for the first non-empty data or a new non-null id. Clicks on
 * poster items go to the router, and clicks on the other types go to the presenter.
 */
package com.talnemex.androidtv.holders

import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.mvp.contracts.ContentPresenter
import com.talnemex.app.TvApplication
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.IdentityFactory
import com.talnemex.difflist.ItemClickListener
import com.talnemex.leanback.R
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.v3.items.ChannelDetailsEventItem
import com.talnemex.v3.items.EpisodeInfo
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.WithContentIdentity
import com.talnemex.v3.navigation.Router
import com.talnemex.kotlin.extensions.recyclerview.addDivider

class PlayerRelatedContentHolder(
        val list: RecyclerView,
        private val presenter: () -> ContentPresenter?,
        val router: Router
) {
    private val screenWidth = DeviceUtils.getDisplaySize(TvApplication.instance).x
    private val previewWidth = list.context.resources.getDimensionPixelSize(R.dimen.item_preview_width)
    private val posterWidth = list.context.resources.getDimensionPixelSize(R.dimen.item_poster_width)
    // Offset that places a preview item in the horizontal center of the screen
    private val leadingOffset = (screenWidth - previewWidth) / 2 - list.paddingStart
    private val adapter = DiffAdapter.create {
        // Each factory sets the inflated view's width before building the holder: previewWidth for
        // episode, on-air and event items, and posterWidth for movie posters.
        register(EpisodeInfo::class.java, R.layout.item_series_details_episode, defaultMaxRecycledViews, false, { view ->
            view.layoutParams.width = previewWidth
            SeriesDetailsEpisodeViewHolder(
                view,
                { presenter()?.onContentSelected(it.contentIdentity) },
                {}
            )
        }, null)

        register(OnAirChannelItem::class.java, R.layout.item_on_air_channel, defaultMaxRecycledViews, false, { view ->
            view.layoutParams.width = previewWidth
            OnAirChannelViewHolder(
                view,
                ItemClickListener { presenter()?.onContentSelected(it.identity) },
                {}
            )
        }, null)

        register(ChannelDetailsEventItem::class.java, R.layout.item_channel_details_event, defaultMaxRecycledViews, false, { view ->
            view.layoutParams.width = previewWidth
            ChannelDetailsEventViewHolder(
                view,
                {},
                ItemClickListener { presenter()?.onContentSelected(it.identity) }
            )
        }, null)

        register(ShortMoviePosterItem::class.java, R.layout.item_movie_poster, defaultMaxRecycledViews, false, { view ->
            view.layoutParams.width = posterWidth
            MoviePosterViewHolder<ShortMoviePosterItem>(
                view,
                ItemClickListener { router.showMovieDetails(IdentityFactory.fromId(it.id)) }
            )
        }, null)
    }
    private val layoutManager = LinearLayoutManagerAndroidTv.createCentered(list.context, true)
    private var selectedId: String? = null
    private var needsReset: Boolean = true

    init {
        list.layoutManager = layoutManager
        list.adapter = adapter
        // With no item animator, the diffs applied by setItems change rows without animation.
        list.itemAnimator = null
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // These positions are RecyclerView.NO_POSITION when nothing is laid out, and
                    // they are passed on unchanged.
                    val first = layoutManager.findFirstVisibleItemPosition()
                    val last = layoutManager.findLastVisibleItemPosition()
                    presenter()?.setRelatedRange(first, last)
                }
            }
        })
        list.addDivider(list.resources.getDimensionPixelSize(R.dimen.grid_items_divider_size))
    }

    fun updateItems(items: List<WithContentIdentity>, id: String?) {
        adapter.setItems(items)
        // The list is repositioned on the first non-empty update, or when the id changes to a
        // non-null value. Repeated ids and null ids keep the user's current scroll.
        if (needsReset || (id != selectedId && id != null)) {
            list.removeAllViews()
            // This is -1 when id is null or matches no item, so no scroll happens.
            val position = items.indexOfFirst { it.identity.id == id }
            // Any matched item, the first included, is focused and scrolled to
            if (position >= 0) {
                layoutManager.setFocusPosition(position)
                // The offset puts the item's start leadingOffset pixels past the padding. For
                // example, a screen width of 1920, a preview width of 400 and a paddingStart of 48
                // give (1920 - 400) / 2 - 48 = 712.
                layoutManager.scrollToPositionWithOffset(position, leadingOffset)
            }
        }
        // Empty data keeps needsReset true, so the next non-empty list is repositioned even if its
        // id is unchanged.
        needsReset = items.isEmpty()
        selectedId = id
    }
}
