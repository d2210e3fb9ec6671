/*
 * Shows a channel list next to the programme guide (EPG) of the selected channel, and drives a
 * preview player for that channel. When the view attaches, lists of channel ids from
 * channelIdsState load the channel list. The first time that list gets items, its first channel is
 * selected. Selecting a channel plays its stream, loads that channel's events for the current NTP
 * day and marks it in the channel list. The EPG child scrolls to the current event, and picking an
 * event reports it to the view. selectedChannel, streamUrl and channelIds are shared by both child
 * presenters.
 */
package com.talnemex.androidtv.mvp.presenter

import com.talnemex.difflist.DiffListData
import app.shared.lists.core.interactors.ItemsChunkInteractor
import app.shared.lists.core.interactors.PagedItemsChunkInteractor
import app.shared.lists.core.loading.PagedItemsListLoadingInteractor
import app.shared.presentation.interactors.events.GetEventsByDayInteractor
import com.talnemex.androidtv.mvp.view.ChannelsListPageView
import com.talnemex.androidtv.pictureinpucture.PictureInPictureSwitchHandler
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.tasks.toObservingTask
import com.talnemex.utils.Log
import com.talnemex.utils.PlaybackLock
import com.talnemex.v3.interactors.channels.GetOnAirChannelsForChannelsWithPreviewInteractor
import com.talnemex.v3.interactors.favorites.ObserveFavoriteChannelIdsInteractor
import com.talnemex.v3.interactors.offline.ListUpdate
import com.talnemex.v3.items.ContentFilters
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.OnAirSelectableChannelItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.ChannelsParams
import com.talnemex.v3.items.params.EventsByDayParams
import com.talnemex.v3.presenter.ItemsListPresenter
import com.talnemex.v3.presenter.TransformingItemsListPresenter
import java.util.Date

class ChannelsListPagePresenter : MvpPresenter<ChannelsListPageView>() {
    /**
     * Emits lists of channel ids; onViewAttached reloads the channel list only when a list differs
     * from the last one.
     */
    private val channelIdsState = ObserveFavoriteChannelIdsInteractor()

    /**
     * Supplies the clock used to choose which day's events are loaded.
     */
    private val ntp = Ntp.getInstance(TvApplication.getInstance())

    /**
     * Its function argument is onChannelsLoaded, which marks the selected channel and can fill in
     * a missing stream URL.
     */
    private val channelsListPresenter = ChannelsListPresenter { onChannelsLoaded(it) }

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this binding must stay
     * below the property it binds.
     */
    init {
        bindChild(channelsListPresenter) { channelsListView }
    }

    private val epgListPresenter = EpgListPresenter()

    init {
        bindChild(epgListPresenter) { epgListView }
    }


    /**
     * Null or empty means updatePlayer stops the preview instead of playing.
     */
    private var streamUrl: String? = null
    private var channelIds: List<String>? = null
    private var selectedChannel: OnAirSelectableChannelItem? = null

    private inner class ChannelsListPresenter(init: (List<Any>) -> List<Any>) : TransformingItemsListPresenter(init) {
        /**
         * Tracks whether the previous state had items, so that the auto-selection fires only on an
         * empty-to-non-empty transition.
         */
        private var hadItems = false

        override fun onStateChanged(state: ListUpdate<DiffListData<*>>) {
            super.onStateChanged(state)
            val items = state.data.items
            // Select the first channel only when the list becomes non-empty
            if (items.isNotEmpty() && !hadItems) {
                (items.first() as OnAirSelectableChannelItem).let { onChannelItemSelected(it) }
            }
            // Read back from currentState() after super has handled the update, not from the
            // incoming state.
            hadItems = currentState()?.data?.items?.isNotEmpty() == true
        }
    }

    private inner class EpgListPresenter : ItemsListPresenter() {
        /**
         * Item count of the last state; zero marks the list as empty, and the next non-empty state
         * triggers the initial scroll.
         */
        private var previousSize = 0

        override fun <TParams : Any, TItem : Any> getItemsListLoadingInteractor(
            interactor: ItemsChunkInteractor<TParams, TItem>,
            firstChunkParams: TParams
        ): ObservableInteractor<DiffListData<TItem>, NoParams> =
            PagedItemsListLoadingInteractor(interactor as PagedItemsChunkInteractor<TParams, TItem>, firstChunkParams)

        override fun onStateChanged(state: ListUpdate<DiffListData<*>>) {
            super.onStateChanged(state)
            val listData = state.data.items
            val currentSize = listData.size
            // Example: if the current event is at index 3, the list scrolls to 3. If it is at
            // index 0, or no event is current (-1), takeIf yields null, so the list scrolls to 0
            // and the first event is shown.
            if (previousSize == 0 && currentSize > 0) {
                // Scroll to the current event unless it is the first one, otherwise show the first event
                listData.indexOfFirst { (it as ProgramEventItem).type == EventType.CURRENT }
                    .takeIf { it > 0 }
                    ?.let { scrollToChannel(position = it) }
                    ?: (listData.firstOrNull() as ProgramEventItem?)?.let {
                        scrollToChannel(position = 0)
                        showChannelPage(event = it)
                    }
            }
            previousSize = currentSize
        }

        override fun selectItem(content: ContentIdentity) {
            super.selectItem(content)
            // Also reports the picked event to the view, if it is in the loaded list.
            selectChannelFromContent(content)
        }
    }

    fun onChannelItemSelected(channel: OnAirSelectableChannelItem) {
        // Selecting the channel that is already selected, matched by id, does nothing.
        if (selectedChannel?.id != channel.id) {
            selectedChannel = channel
            // Can be null here; onChannelsLoaded fills it in later if a reloaded item has a URL.
            streamUrl = channel.channelItem.playbackSource

            view?.onChannelSelected(channel)

            updatePlayer()

            // The events request uses a ShortChannelItem copied from the channel with its third
            // field null, for the day containing the NTP time.
            epgListPresenter.loadItems(
                GetEventsByDayInteractor(),
                EventsByDayParams(channel.channelItem.channel.let { ShortChannelItem(it.id, it.name, null, it.logo, it.period, it.favorite, it.marker) }, Day.fromDate(Date(ntp.currentTimeMillis)))
            )

            // Clearing first leaves only the new channel selected in the list.
            channelsListPresenter.resetSelection()
            channelsListPresenter.selectItem(channel.channelItem.identity)
        }
    }

    private fun loadChannels(channelsIds: List<String>) {
        channelsListPresenter.loadItems(
            GetOnAirChannelsForChannelsWithPreviewInteractor(),
            ChannelsParams(ContentFilters(), channelsIds.takeIf { it.isNotEmpty() })
        )
    }

    fun refreshEpg() {
        epgListPresenter.refresh()
    }

    fun loadMoreEpg() {
        epgListPresenter.loadMore()
    }

    private fun selectChannelFromContent(content: ContentIdentity) {
        (epgListPresenter.findItem(content.id) as ProgramEventItem?)?.let { showChannelPage(event = it) }
    }

    private fun showChannelPage(event: ProgramEventItem) {
        view?.onEventSelected(event)
    }

    private fun onChannelsLoaded(channelItems: List<Any>): List<Any> = channelItems.map {
        (it as? OnAirSelectableChannelItem)?.let { item ->
            val isSelected = item.channelItem.id == selectedChannel?.id
            // The stream is picked up from a reload only when none is known yet, so a playing URL
            // is never replaced here.
            if (isSelected && (streamUrl.isNullOrEmpty())) {
                item.channelItem.playbackSource.takeUnless { url -> url.isNullOrEmpty() }?.also { url ->
                    streamUrl = url
                    updatePlayer()
                }
            }
            // Every channel item is copied with selected set, so only the item matching
            // selectedChannel's id is true; other item types pass through unchanged.
            item.copy(selected = isSelected)
        } ?: it
    }

    private fun updatePlayer() {
        val identity = selectedChannel?.channelItem?.identity
        val url = streamUrl
        // Playback needs a selected channel, a non-empty URL, no PlaybackLock and no
        // picture-in-picture; any other case stops the preview.
        if (identity != null && url != null && url.isNotEmpty() &&
            !PlaybackLock.isLocked() && !PictureInPictureSwitchHandler.isInPictureInPicture()
        ) {
            view?.startPlayback(identity.id, url)
        } else {
            Log.debug(this@ChannelsListPagePresenter, "onChannelSelected no streamUrl, pause player")
            view?.stopPreview()
        }
    }

    fun scrollToChannel(position: Int) {
        view?.scrollEpgToPosition(position)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Clearing selectedChannel first makes the id check in onChannelItemSelected pass, so the
        // kept channel is played and its EPG reloaded again.
        selectedChannel?.also {
            selectedChannel = null
            onChannelItemSelected(it)
        }
        channelIdsState.interact(NoParams()).toObservingTask { newIds: List<String> ->
            if (channelIds != newIds) {
                channelIds = newIds
                loadChannels(channelsIds = newIds)
            }
        }.also { state -> runWhileViewAttached(state) }
    }

    override fun onViewDetached() {
        // Playback is stopped while view is still set, before super runs.
        view?.stopPlayback()
        super.onViewDetached()
    }
}
