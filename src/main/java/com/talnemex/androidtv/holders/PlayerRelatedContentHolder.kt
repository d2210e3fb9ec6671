package com.talnemex.androidtv.holders

import androidx.recyclerview.widget.LinearLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.androidtv.mvp.contracts.ContentPresenter
import com.talnemex.app.TvApplication
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.ItemClickListener
import com.talnemex.leanback.DimenIds
import com.talnemex.leanback.LayoutIds
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.v3.items.ChannelDetailsEventItem
import com.talnemex.v3.items.ContentItem
import com.talnemex.v3.items.EpisodeInfo
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.navigation.Router
import com.talnemex.kotlin.extensions.recyclerview.addDivider

class PlayerRelatedContentHolder(
        val list: RecyclerView,
        private val presenter: () -> ContentPresenter?,
        val router: Router
) {
    private val screenWidth = DeviceUtils.getDisplaySize(TvApplication.instance).x
    private val previewWidth = list.context.resources.getDimensionPixelSize(DimenIds.item_preview_width)
    private val posterWidth = list.context.resources.getDimensionPixelSize(DimenIds.item_poster_width)
    // Offset that places a preview item in the horizontal center of the screen
    private val leadingOffset = (screenWidth - previewWidth) / 2 - list.paddingStart
    private val adapter = DiffAdapter.create {
        // Widths are set when a view is created, so every item of a type has the same width; only
        // posters use posterWidth.
        add(EpisodeInfo::class.java, LayoutIds.item_series_details_episode, defaultKey(), false, { _, view ->
            view.layoutParams.width = previewWidth
            SeriesDetailsEpisodeViewHolder(
                view = view,
                onItemClicked = { presenter()?.onItemClicked(it.identity) },
                onSeriesClicked = { presenter()?.onDetailsClicked() }
            )
        }, null)

        add(OnAirChannelItem::class.java, LayoutIds.item_on_air_channel, defaultKey(), false, { _, view ->
            view.layoutParams.width = previewWidth
            OnAirChannelViewHolder(
                view = view,
                onClicked = ItemClickListener { presenter()?.onItemClicked(it.channel.identity) },
                onEpgClicked = { presenter()?.onChannelClicked(it) }
            )
        }, null)

        add(ChannelDetailsEventItem::class.java, LayoutIds.item_channel_details_event, defaultKey(), false, { _, view ->
            view.layoutParams.width = previewWidth
            ChannelDetailsEventViewHolder(
                view = view,
                onShowEpg = { presenter()?.onDetailsClicked() },
                onItemClicked = ItemClickListener { presenter()?.onItemClicked(it.identity) }
            )
        }, null)

        add(ShortMoviePosterItem::class.java, LayoutIds.item_movie_poster, defaultKey(), false, { _, view ->
            view.layoutParams.width = posterWidth
            MoviePosterViewHolder(
                view = view,
                onItemClicked = ItemClickListener { router.openItem(it, it.preview, it.poster) },
                onMoreClicked = { presenter()?.onDetailsClicked() }
            )
        }, null)
    }
    private val layoutManager = LinearLayoutManagerAndroidTv.createCentered(list.context, true)
    private var selectedId: String? = null
    private var needsReset: Boolean = true

    init {
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.itemAnimator = null
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The visible range is reported only once scrolling settles, not on every scrolled
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val first = layoutManager.findFirstVisibleItemPosition()
                    val last = layoutManager.findLastVisibleItemPosition()
                    presenter()?.onVisibleRangeChanged(first, last)
                }
            }
        })
        list.addDivider(list.resources.getDimensionPixelSize(DimenIds.grid_items_divider_size))
    }

    fun updateItems(items: List<ContentItem>, id: String?) {
        adapter.setItems(items)
        // A reset runs on the first call, after an empty list, or when a new non-null id arrives;
        // a null id keeps the current scroll position.
        if (needsReset || (id != selectedId && id != null)) {
            list.removeAllViews()
            // This is -1 when no item has this id, so the list is then left unscrolled.
            val position = items.indexOfFirst { it.id == id }
            // The first item is already at the start, so only later items are scrolled to
            if (position > 0) {
                layoutManager.setFocusPosition(position)
                // With a 1920 px screen, 400 px previews and 48 px start padding, leadingOffset is
                // (1920 - 400) / 2 - 48 = 712.
                layoutManager.scrollToPositionWithOffset(position, leadingOffset)
            }
        }
        // An empty list leaves nothing positioned, so the next non-empty list must be positioned
        // again even if its id is unchanged.
        needsReset = items.isEmpty()
        selectedId = id
    }
}
