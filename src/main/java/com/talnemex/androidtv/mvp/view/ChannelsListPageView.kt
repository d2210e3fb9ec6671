/*
 * Drives a TV page with a channel list beside a programme guide list, plus a cover image and
 * player for the selected channel. Each list gets its own DiffAdapter and is wrapped by an
 * ItemsListView with a scroll-to-focus helper. The presenter calls onChannelSelected and
 * scrollEpgToPosition when a channel is chosen. epgPosition and the guide helper's
 * lastFocusedPosition link those calls so that the first focus on the guide lands near the target
 * row. Playback is started and stopped from the presenter, and a focus search listener on the root
 * steers D-pad moves between the two lists.
 */
package com.talnemex.androidtv.mvp.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManagerAndroidTv
import androidx.recyclerview.widget.RecyclerView

import com.talnemex.androidtv.list.core.FocusAwareLayoutManager
import com.talnemex.androidtv.list.core.ScrollToFocusHelper
import com.talnemex.androidtv.mainscreen.helpers.MainScreenScrollDelegate
import com.talnemex.androidtv.mainscreen.MainScreenCallback
import com.talnemex.androidtv.holders.EventViewHolderChannelsWithPreview
import com.talnemex.androidtv.holders.OnAirChannelViewHolderChannelsWithPreview
import com.talnemex.androidtv.holders.EmptyStateViewHolder
import com.talnemex.androidtv.holders.GenericListViewHolder
import com.talnemex.androidtv.mvp.presenter.ChannelsListPagePresenter
import com.talnemex.androidtv.utils.navigation.RouterActionHandler
import com.talnemex.androidtv.widget.ExtendedConstraintLayout
import com.talnemex.androidtv.widget.ExtendedRecyclerView
import com.talnemex.difflist.DiffAdapter
import com.talnemex.difflist.holders.CardViewHolder
import com.talnemex.leanback.R
import com.talnemex.baselib.app.ApplicationBase
import com.talnemex.mvp.MvpView
import com.talnemex.utils.DateFormatHelper
import com.talnemex.utils.Log
import com.talnemex.v3.items.LoadingItem
import com.talnemex.v3.items.OnAirSelectableChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.navigation.RouterImpl
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.PlayerView
import com.talnemex.widgets.TimelineProgressBar

import com.talnemex.v3.items.EmptySmallHeaderItem
import com.talnemex.v3.items.EmptyStateItem
import com.talnemex.v3.items.HeaderItem
import com.talnemex.kotlin.extensions.recyclerview.setOnEndReachedListener
import com.talnemex.kotlin.extensions.recyclerview.addOnStartReachedListener
import com.talnemex.utils.ViewUtils
import com.talnemex.kotlin.extensions.view.children

/**
 * The views passed in are used directly; the init block attaches listeners to root, both lists and
 * playerView, and this class sets their visibility and content.
 */
class ChannelsListPageView(
    // Navigation
    val router: RouterImpl,
    private val root: ExtendedConstraintLayout,
    // Channels and epg lists
    val channelsList: ExtendedRecyclerView,
    private val epgList: ExtendedRecyclerView,
    // Preview
    private val playerView: PlayerView,
    private val preview: BaseImageView,
    // Progress
    private val progress: TimelineProgressBar,
    private val dateText: TextView,

    private val loading: View,
    private val epgLoading: View
) : MvpView<ChannelsListPagePresenter>(), MainScreenCallback {

    /**
     * The guide's helper skips the first focus scroll so the position set by scrollEpgToPosition
     * stays in place.
     */
    val scrollHelper = object : ScrollToFocusHelper(
        resources.getDimensionPixelOffset(R.dimen.channels_list_epg_offset),
        ScrollToFocusHelper.Orientation.VERTICAL
    ) {
        override fun onChildFocus(parent: RecyclerView, child: View, focused: View?) {
            // On the first focus it only records a position, for example 8 when epgPosition is 10,
            // instead of scrolling. Every later focus uses the base helper's behaviour.
            if (lastFocusedPosition == null) {
                lastFocusedPosition = epgPosition - 2
            } else {
                super.onChildFocus(parent, child, focused)
            }
        }
    }

    /**
     * Holds -1 until scrollEpgToPosition stores a target. The helper above reads it on the guide's
     * first focus.
     */
    var epgPosition = -1
        private set

    /**
     * The guide adapter takes events, small header rows, loading rows and an empty-state row. An
     * event click goes through the router handler to the player or details, and focusing an event
     * goes to onEventSelected, which updates the date text.
     */
    private val eventsAdapter = DiffAdapter.create {
        register(ProgramEventItem::class.java, R.layout.item_event_in_channels_with_preview, defaultMaxRecycledViews, false, { itemView ->
            EventViewHolderChannelsWithPreview(
                itemView,
                RouterActionHandler(router) { showEventPlayerOrDetails(it) },
                ::onEventSelected
            )
        }, null)
        // Only header rows whose content is the small empty header
        val getHeaderContent: (HeaderItem<*>) -> Any? = { it.item }
        // The match compares exact classes with ==, so a subclass of EmptySmallHeaderItem would
        // not match this registration.
        register(HeaderItem::class.java, R.layout.item_grid_empty_header_small, 1, true, {
            GenericListViewHolder(it, CardViewHolder(it))
        }) { item: Any ->
            getHeaderContent(item as HeaderItem<*>)?.javaClass == EmptySmallHeaderItem::class.java
        }
        register(LoadingItem::class.java, R.layout.item_loading_row_small, 1, true, {
            CardViewHolder(it)
        }, null)
        // Only the guide adapter has an empty-state row, and it shows schedule_unavailable. The
        // channel adapter registers no empty state.
        register(EmptyStateItem::class.java, R.layout.item_empty_state, 1, true, {
            EmptyStateViewHolder(it, R.string.schedule_unavailable)
        }, null)
    }

    /**
     * A channel click plays that channel by its identity. Selection is forwarded to the presenter
     * and dropped while no presenter is attached.
     */
    private val channelsAdapter = DiffAdapter.create {
        register(OnAirSelectableChannelItem::class.java, R.layout.item_channel_in_channels_with_preview, defaultMaxRecycledViews, false, { itemView ->
            OnAirChannelViewHolderChannelsWithPreview(
                itemView,
                RouterActionHandler(router) {
                    showPlayer(it.channelItem.identity)
                },
                { presenter?.onChannelItemSelected(it) }
            )
        }, null)
        // Only header rows whose content is the small empty header
        val getHeaderContent: (HeaderItem<*>) -> Any? = { it.item }
        register(HeaderItem::class.java, R.layout.item_grid_empty_header_small, 1, true, {
            GenericListViewHolder(it, CardViewHolder(it))
        }) { item: Any ->
            getHeaderContent(item as HeaderItem<*>)?.javaClass == EmptySmallHeaderItem::class.java
        }
        register(LoadingItem::class.java, R.layout.item_loading_row_small, 1, true, {
            CardViewHolder(it)
        }, null)
    }

    /**
     * EmptySmallHeaderItem given here is the header content that both adapters' header
     * registrations accept. The helper scrolls with a fixed offset from resources.
     */
    val channelsListView = ItemsListView(
        router,
        channelsList,
        loading,
        null,
        EmptySmallHeaderItem,
        adapter = channelsAdapter,
        helper = ScrollToFocusHelper.createVerticalWithOffset(
            resources.getDimensionPixelOffset(R.dimen.channels_list_offset)
        )
    )

    /**
     * The guide uses the custom scrollHelper, so the first-focus rule applies, and it lays out a
     * single column.
     */
    val epgListView = ItemsListView(
        router,
        epgList,
        epgLoading,
        null,
        EmptySmallHeaderItem,
        adapter = eventsAdapter,
        spanCount = 1,
        helper = scrollHelper
    )

    /**
     * Assigned once in init. onScrollProgress forwards to it.
     */
    private val delegate: MainScreenCallback

    init {
        root.setOnFocusSearchListener(object : ExtendedConstraintLayout.OnFocusSearchListener {
            override fun searchFocus(focused: View?, direction: Int): View? {
                // Each path that returns null leaves the choice of the next view to the caller.
                if (focused == null) return null

                // Left and right are mirrored in RTL layouts
                val searchDirection = if (ViewUtils.isRtl(root)) {
                    when (direction) {
                        View.FOCUS_RIGHT -> View.FOCUS_LEFT
                        View.FOCUS_LEFT -> View.FOCUS_RIGHT
                        else -> direction
                    }
                } else {
                    direction
                }

                // The move is judged from the view that findNext returns for root and the focused
                // view, together with the mirrored direction.
                val nextFocus = ViewUtils.findNext(root, focused)

                // Moving left when the found view is the guide always returns the channel list.
                if (nextFocus == epgList && searchDirection == View.FOCUS_LEFT) {
                    return channelsList
                }

                return when (nextFocus) {
                    channelsList -> when (searchDirection) {
                        // Down inside the channel list returns the focused view itself, so focus
                        // stays where it is.
                        View.FOCUS_DOWN -> focused
                        View.FOCUS_RIGHT -> {
                            // Right is held on the focused channel while no guide child can take
                            // focus, for example while the guide is loading. Once one can, the
                            // move is not overridden.
                            if (epgList.children.firstOrNull { it.hasFocusable() } == null) focused
                            else null
                        }
                        else -> null
                    }
                    else -> null
                }
            }
        })
        // Scrolling to the end of the EPG list refreshes it (in place of the list's paging there: its days before load
        // at its start), and reaching the start loads more, both through the presenter. Each call is skipped while no
        // presenter is attached.
        epgList.setOnEndReachedListener(onLayout = false) { presenter?.refreshEpg() }
        epgList.addOnStartReachedListener { presenter?.loadMoreEpg() }

        // The scroll delegate is given only the root view and an empty second list.
        delegate = MainScreenScrollDelegate(
            ApplicationBase.getInstance().applicationContext,
            listOf(root),
            emptyList()
        )

        // With this setting, the list itself takes focus only when none of its children wants it.
        channelsList.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        // The zoom helper gives the list the screen's height, so below the preview it runs past the screen by its top:
        // padded by that much, its focus scroll keeps the focused channel on the screen.
        channelsList.addOnLayoutChangeListener { list, _, top, _, _, _, _, _, _ -> if (list.paddingBottom != top) list.setPadding(0, 0, 0, top) }

        playerView.setListener(object : PlayerView.Listener {
            // The selected channel's cover shows while no video plays; the running video hides it.
            override fun onPlayerStopped() {
                preview.visibility = View.VISIBLE
            }

            override fun onPlayerStarted() {
                preview.visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Shows the channel's cover, sets the progress range and date from its current event, and
     * clears the guide's pending focus position.
     */
    fun onChannelSelected(selectableItem: OnAirSelectableChannelItem) {
        val item = selectableItem.channelItem

        Log.d (this, "onChannelSelected item=${item.channel.name}preview=${item.channel.image}")
        preview.setImageEntity(item.channel.image)
        preview.visibility = View.VISIBLE

        val event = item.currentEvent
        if (event != null) {
            dateText.visibility = View.VISIBLE
            // A missing start or end date is passed on as null.
            progress.setRange(event.startDate?.time, event.endDate?.time)
            // With a programme focused (the page restored), the date stays that programme's.
            if (!epgList.hasFocus()) dateText.text = event.startDate?.let { DateFormatHelper.toReadableDateString(it) }
        } else {
            // With no current event, the progress range is cleared and the date is hidden, but it
            // keeps its layout space because it is made INVISIBLE.
            progress.setRange(null, null)
            dateText.visibility = View.INVISIBLE
        }

        val layoutManager = epgList.layoutManager as GridLayoutManagerAndroidTv
        // This clears any focus target left by an earlier scrollEpgToPosition; a later call can
        // set it again.
        layoutManager.setFocusPosition(null)
    }

    /**
     * This makes the same playerView.stop() call as stopPlayback.
     */
    fun stopPreview() {
        playerView.stop()
    }

    fun scrollEpgToPosition(position: Int) {
        // It is stored first because the helper reads it when the guide is focused for the first
        // time.
        epgPosition = position
        (epgList.layoutManager as GridLayoutManagerAndroidTv)
            .run {
                Log.d (this@ChannelsListPageView, "scrollEpgToPosition position=$position items=${itemCount}")
                // Position 10 becomes 8 here, 0 and 1 the list's start. This keeps two rows above the
                // target row, which matches the offset recorded on first focus.
                scrollToPositionWithOffset(maxOf(position - 2, 0), 0)
                // Until the EPG has been focused, focus enters it on the row after the target.
                if (scrollHelper.lastFocusedPosition == null) setFocusPosition(position + 1)
            }
    }

    /**
     * Scroll progress is handled entirely by the delegate built in init.
     */
    override fun onScrollProgress(progressToLeft: Float, progressToRight: Float) {
        delegate.onScrollProgress(progressToLeft, progressToRight)
    }

    /**
     * The focused programme's day replaces the date that onChannelSelected showed, and the date is
     * made visible even if the channel had no current event.
     */
    fun onEventSelected(item: ProgramEventItem) {
        Log.d (this, "onEventSelected day=${DateFormatHelper.toReadableDateString(item.startAt)}")
        dateText.text = DateFormatHelper.toReadableDateString(item.startAt)
        dateText.visibility = View.VISIBLE
    }

    fun startPlayback(id: String, streamUrl: String) {
        Log.d (this, "startPlayback id=$id streamUrl=$streamUrl")
        // The cover stays visible until the player reports that it has started, through the
        // listener set in init.
        playerView.play(streamUrl, id)
    }

    fun stopPlayback() {
        // When the player reports that it has stopped, the listener set in init shows the cover
        // again.
        playerView.stop()
    }
}
