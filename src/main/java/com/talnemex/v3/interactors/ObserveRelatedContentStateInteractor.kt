/*
 * Turns the content currently playing into a stream of related-content states. onContentChanged
 * pushes content into a subject, and interact switches to a loader chosen by the content type, so
 * new content cancels the previous load. Catchups list the channel's events, channels list the
 * channel set loaded for the favorite ids and refreshed through ItemsUpdater, and episodes list
 * the series' episodes with watch progress. A missing parent id, an unhandled type or a loader
 * error all yield an empty State.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.LastLoadedAllChannelsCache
import com.talnemex.cache.WatchProgressCache
import com.talnemex.cache.LastLoadedSeriesDetailsCache
import com.talnemex.incremental.list.interactors.ObserveItemsListStateInteractor
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contract.RelatedContent
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.ItemsUpdater
import com.talnemex.v3.interactors.events.ObserveChannelEventsByDaysInteractor
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.params.ChannelsParams
import java.util.Date
import rx.Observable
import rx.subjects.BehaviorSubject

class ObserveRelatedContentStateInteractor : ObservableInteractor<RelatedContent.State, NoParams> {
    private var currentChannelsInteractor: ObserveItemsListStateInteractor<ChannelsParams, OnAirChannelItem>? = null
    private var currentFavoritesIds: List<String>? = null
    /**
     * Seeded with null, so interact emits an empty State at once, before any content arrives.
     */
    private val currentContent = BehaviorSubject.create<PlayableContent?>(null as PlayableContent?)
    private val itemsUpdater = ItemsUpdater(true)
    private val ntp = Ntp.getInstance(TvApplication.getInstance())
    private val observeEventsByDay = ObserveChannelEventsByDaysInteractor()

    /**
     * Null content, an unhandled type, or a loader that returns null because the parent id is
     * missing all fall back to one empty State.
     */
    private fun loadStateByContent(content: PlayableContent?) = when (content?.type) {
        PlayableContent.Type.CATCHUP -> observeRelatedCatchups(content.id, content.parentId)
        PlayableContent.Type.CHANNEL -> observeRelatedChannels(content.id)
        PlayableContent.Type.EPISODE -> observeRelatedEpisodes(content.id, content.parentId)
        else -> null
    } ?: Observable.just(RelatedContent.State())

    /**
     * With a null channelId the whole chain is null. Otherwise events from all days are flattened,
     * and distinct drops events that repeat across days.
     */
    private fun observeRelatedCatchups(id: String, channelId: String?) =
            channelId
                    ?.let { observeEventsByDay.interact(it) }
                    ?.map { days ->
                        val events = days
                                ?.flatMap { it.events }
                                ?.distinct()
                                ?: emptyList()

                        // Time comes from Ntp, not the device clock. Each event is passed through
                        // copyWithValidType with that date, and only CATCHUP and CURRENT events
                        // are kept.
                        val now = ntp.currentTimeMillis
                        val nowDate = Date(now)
                        events.map { it.copyWithValidType(nowDate) }
                                .filter { it.type == EventType.CATCHUP || it.type == EventType.CURRENT }
                                .let { RelatedContent.State(it, activeItemId = id) }
                    }
                    ?.toObservable()

    /**
     * switchMap drops the previous channel load whenever the favorite ids change.
     */
    private fun observeRelatedChannels(id: String) =
            ChannelsFavoritesManager.observeFavoriteIds()
                    .switchMap { LastLoadedAllChannelsCache.get(it).toObservable() }
                    .switchMap { itemsUpdater.updateItems(it) }
                    .map {
                        RelatedContent.State(
                                items = it,
                                activeItemId = id
                        )
                    }

    private fun observeRelatedEpisodes(id: String, seriesId: String?) =
        seriesId
            ?.let { LastLoadedSeriesDetailsCache.get(it) }
            ?.flatMapObservable { series ->
                val episodes = series?.seasons?.flatMap { it.episodes } ?: emptyList()
                // -1 becomes null, so a missing active episode gives an empty State. Example: with
                // three episodes and the active one at index 0, autoPlayItemId is the second
                // episode's id; at index 2, getOrNull(3) gives null.
                val currentIndex = episodes
                    .indexOfFirst { episode ->
                        episode.id == id
                    }
                    .takeIf { it >= 0 }
                // Re-emits whenever the observed progresses change. Episodes with no entry get
                // progress 0.
                WatchProgressCache.observeProgresses(episodes.map { it.id })
                    .map { watchProgresses ->
                        if (currentIndex != null)
                            RelatedContent.State(
                                items = episodes.map { it.copy(progress = watchProgresses[it.id] ?: 0) },
                                activeItemId = id,
                                autoPlayItemId = episodes.getOrNull(currentIndex + 1)?.id
                            )
                        else
                            RelatedContent.State()
                    }
            }

    fun onContentChanged(content: PlayableContent?) {
        currentContent.onNext(content)
    }

    fun onScrollNearToEnd() {
        currentChannelsInteractor?.handleScrollNearToEnd()
    }

    /**
     * distinctUntilChanged skips reloading for equal content. Errors are caught inside switchMap,
     * so a failing loader emits an empty State and the outer stream stays alive.
     */
    override fun interact(params: NoParams) = currentContent
            .distinctUntilChanged()
            .switchMap { content ->
                loadStateByContent(content)
                        .onErrorResumeNext {
                            Observable.just(RelatedContent.State())
                        }
            }
}
