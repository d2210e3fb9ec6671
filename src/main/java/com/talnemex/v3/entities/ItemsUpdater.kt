/*
 * Decorates display items with live state: favorite flags, current EPG events, reminder flags and
 * a playback source, producing copies rather than changing the items. Both public update methods
 * combine five streams (channel favorites, movie favorites, current events for the channel ids
 * found in the items, event ids with reminders, and an optional stream pair) and on each emission
 * run the fill step over the items. Segment items are walked recursively, so nested channels and
 * movies get the same snapshot as top-level ones. Items of other types pass through unchanged.
 */
package com.talnemex.v3.entities

import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.CollectionItem
import com.talnemex.v3.items.ContentByProductSegment
import com.talnemex.v3.items.ContentSegmentItem
import com.talnemex.v3.items.CurrentProgramLineItem
import com.talnemex.v3.items.EpgInfo
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.OnAirChannelItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.RawEventItem
import com.talnemex.v3.items.SearchResultSegmentItem
import com.talnemex.v3.items.SegmentItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortMoviePreviewItem

import java.util.Date

import rx.Observable

/**
 * With updateFavorites false neither favorites cache is observed; a null observeStreamUrl is
 * replaced by a single null value, so no item gets a playback source.
 */
class ItemsUpdater(private val updateFavorites: Boolean = true,
                   private val observeStreamUrl: Observable<Pair<String, String>?>? = null) {
    /**
     * Source of the current time passed to copyWithValidType, read on every fillItem call.
     */
    private val ntp = Ntp.getInstance(TvApplication.getInstance())
    /**
     * Channels and movies have separate caches, each paired with its own item classes, and each
     * feeds its own id set into fillItem.
     */
    private val channelsFavoritesCache = FavoritesCache(ChannelsFavoritesManager, setOf(ShortChannelItem::class, OnAirChannelItem::class))
    private val moviesFavoritesCache = FavoritesCache(MoviesFavoritesManager, setOf(ShortMoviePreviewItem::class, ShortMoviePosterItem::class))

    // Returns a copy of the item (segments recursively) with favorites, current events, reminders and stream applied
    private fun <T : Any> fillItem(item: T,
                                   favoriteChannels: Set<String>,
                                   favoriteMovies: Set<String>,
                                   currentEvents: Map<String, EpgInfo>,
                                   eventsWithRemindersIds: Set<String>,
                                   streamUrl: Pair<String, String>?): T {
        // Read once per call, so items filled by the recursive calls each take their own reading.
        val currentTime = Date(ntp.currentTimeMillis)
        @Suppress("UNCHECKED_CAST")
        return (when (item) {
            is ShortChannelItem -> {
                item.copy(
                        favorite = favoriteChannels.contains(item.id)
                )
            }
            is OnAirChannelItem -> {
                // A channel missing from the map gives null here, which means no current event and
                // scheduleUnavailable false; only EpgInfo.Unavailable sets that flag.
                val epgInfo = currentEvents[item.id]
                // playbackSource is set only on the channel whose id matches the pair's first
                // element: with streamUrl = ("ch1", "url"), the item with id ch1 gets "url" and
                // every other channel gets null.
                item.copy(
                        channel = item.channel.copy(
                                favorite = favoriteChannels.contains(item.id)
                        ),
                        currentEvent = (epgInfo as? EpgInfo.Loaded)?.event?.let {
                            OnAirChannelItem.Event(
                                    name = it.name,
                                    startDate = it.startAt,
                                    endDate = it.endAt
                            )
                        },
                        scheduleUnavailable = epgInfo == EpgInfo.Unavailable,
                        playbackSource = if (item.id == streamUrl?.first) streamUrl?.second else null
                )
            }
            is ProgramEventItem -> {
                // The reminder flag is true when this event's id is in the reminders set.
                item.copyWithValidType(currentTime, eventsWithRemindersIds.contains(item.id))
            }
            is CurrentProgramLineItem -> {
                val epgInfo = currentEvents[item.id]
                // The favorite flag is looked up by this line item's id, not the nested channel's
                // id, and the event stays null unless the EPG entry is Loaded.
                item.copy(
                        channelItem = item.channelItem?.copy(
                                favorite = favoriteChannels.contains(item.id)
                        ),
                        event = (epgInfo as? EpgInfo.Loaded)?.event
                )
            }
            is ProgramEventInfoItem -> item.copyWithValidType(currentTime, eventsWithRemindersIds.contains(item.id))
            is MatchInfoItem -> item.copy(
                    event = item.event?.copyWithValidType(currentTime, eventsWithRemindersIds.contains(item.event.id))
            )
            is ShortMoviePreviewItem -> item.copy(
                    favorite = favoriteMovies.contains(item.id)
            )
            is ShortMoviePosterItem -> item.copy(
                    favorite = favoriteMovies.contains(item.id)
            )
            is SearchResultSegmentItem -> item.copy(
                    items = item.items.map {
                        // The same snapshot is passed down, so every nested item reflects one
                        // combined emission.
                        fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, streamUrl)
                    }
            )
            is ContentByProductSegment -> {
                item.copy(
                        items = item.items.map {
                            fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, streamUrl)
                        }
                )
            }
            is ContentSegmentItem -> item.copy(
                    items = item.items.map {
                        fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, streamUrl)
                    }
            )
            is CollectionItem -> item.copy(
                    items = item.items.map {
                        fillItem(it, favoriteChannels, favoriteMovies, currentEvents, eventsWithRemindersIds, streamUrl)
                    }
            )
            else -> item
        }) as T
    }

    /**
     * Collects channel ids depth-first, descending into segments at any depth and keeping
     * duplicates, e.g. [OnAir a, Segment[OnAir a, CurrentProgramLine b]] gives [a, a, b].
     */
    private fun findChannelsIds(items: List<Any>): List<String> {
        return mutableListOf<String>().apply {
            items.forEach {
                when (it) {
                    is OnAirChannelItem -> add(it.id)
                    is CurrentProgramLineItem -> add(it.id)
                    is SegmentItem -> addAll(findChannelsIds(it.items))
                }
            }
        }
    }

    private fun <T : Any> observeCurrentEventsLoading(items: List<T>): Observable<Map<String, EpgInfo>> {
        // distinct turns [a, a, b] into [a, b] before the events are requested.
        return EventsManager.observeAndFetchCurrentEvents(findChannelsIds(items).distinct())
    }

    private fun <T : Any> observeEventsIdsWithReminders(items: List<T>): Observable<Set<String>> {
        // Unlike findChannelsIds, only one level of segment is flattened, so events in deeper
        // segments are not passed on; with no reminders source set, one empty set is emitted so
        // combineLatest can still fire.
        return ItemsUpdaterSettings.observeEventsReminders?.invoke(
                items.flatMap { if (it is SegmentItem) it.items else listOf(it) }
                        .mapNotNull {
                            when (it) {
                                is ProgramEventItem -> it.info
                                is ProgramEventInfoItem -> it
                                is MatchInfoItem -> it.event
                                else -> null
                            }
                        }
        ) ?: Observable.just(emptySet<String>())
    }

    /**
     * A single empty set when favorites are off, so every favorite flag is filled as false.
     */
    private fun observeFavoritesIfNeeded(
            cache: FavoritesCache,
            items: List<Any>) =
            if (updateFavorites) cache.observeFavorites(items)
            else Observable.just(emptySet<String>())

    /**
     * combineLatest emits nothing until every source has emitted once, then re-fills the item
     * whenever any source changes.
     */
    fun <T : Any> updateItem(item: T): Observable<T> {
        val itemsToUpdate = listOf<Any>(item)
        return Observable.combineLatest(
                observeFavoritesIfNeeded(channelsFavoritesCache, itemsToUpdate),
                observeFavoritesIfNeeded(moviesFavoritesCache, itemsToUpdate),
                observeCurrentEventsLoading(itemsToUpdate),
                observeEventsIdsWithReminders(itemsToUpdate),
                observeStreamUrl ?: Observable.just(null) as Observable<Pair<String, String>?>) { ids, idsMovies, events, eventsWithReminders, streamUrl ->
            fillItem(item, ids, idsMovies, events, eventsWithReminders, streamUrl)
        }
    }

    /**
     * Like updateItem, but any source change rebuilds and emits the whole list.
     */
    fun <T : Any> updateItems(items: List<T>): Observable<List<T>> {
        return Observable.combineLatest(
                observeFavoritesIfNeeded(channelsFavoritesCache, items),
                observeFavoritesIfNeeded(moviesFavoritesCache, items),
                observeCurrentEventsLoading(items),
                observeEventsIdsWithReminders(items),
                observeStreamUrl ?: Observable.just(null) as Observable<Pair<String, String>?>) { ids, idsMovies, events, eventsWithReminders, streamUrl ->
            items.map { fillItem(it, ids, idsMovies, events, eventsWithReminders, streamUrl) }
        }
    }
}
