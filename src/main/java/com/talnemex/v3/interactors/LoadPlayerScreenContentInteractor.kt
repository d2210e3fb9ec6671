/*
 * Turns a ContentIdentity into a stream of player-screen states by choosing a loader for its type
 * and mapping each loader result to a PlayerScreen.Content subtype. Movie, match and news details
 * come through cache-or-load interactors, and each Loading or Loaded result maps to exactly one
 * content value. Channel and event results first emit the bare item and then a copy filled with
 * schedule data. Series content is read through LastLoadedSeriesDetailsCache. An episode lookup
 * reuses the cached series when it holds that episode, and otherwise fetches the series by episode
 * from the Api and stores it in that cache.
 */
package com.talnemex.v3.interactors

import com.talnemex.api.Api
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.LastLoadedChannelProgramEventsCache
import com.talnemex.cache.LastLoadedEventDetailsCache
import com.talnemex.cache.LastLoadedMatchDetailsCache
import com.talnemex.cache.LastLoadedMovieDetailsCache
import com.talnemex.cache.LastLoadedNewsDetailsCache
import com.talnemex.cache.LastLoadedSeriesDetailsCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contracts.PlayerScreen
import com.talnemex.v3.interactors.events.ObserveChannelEventsByDaysInteractor
import com.talnemex.v3.interactors.series.GetNextEpisodeIdBySeriesIdInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.EventDetailsItem
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.MatchDetailsItem
import com.talnemex.v3.items.MovieDetailsItem
import com.talnemex.v3.items.NewsDetailsItem
import com.talnemex.v3.items.SeriesDetailsItem
import com.talnemex.v3.items.SeriesDetailsWithDownloads
import java.util.Date
import rx.Observable

class LoadPlayerScreenContentInteractor : ObservableInteractor<PlayerScreen.Content<*>, ContentIdentity> {
    private val api = Api()
    private val loadMovieDetails = LoadOrGetFromCacheInteractor<MovieDetailsItem, String>(LastLoadedMovieDetailsCache)
    private val loadChannelDetails = LoadOrGetChannelDetailsInteractor()
    private val loadEventDetails = LoadOrGetFromCacheInteractor<EventDetailsItem, String>(LastLoadedEventDetailsCache)
    private val loadMatchDetails = LoadOrGetFromCacheInteractor<MatchDetailsItem, String>(LastLoadedMatchDetailsCache)
    private val loadNewsDetails = LoadOrGetFromCacheInteractor<NewsDetailsItem, String>(LastLoadedNewsDetailsCache)
    /**
     * Its only use is to supply currentTimeMillis when an event's type is recomputed in
     * loadEventContent.
     */
    private val ntp = Ntp.getInstance(TvApplication.getInstance())
    private val getNextEpisodeId = GetNextEpisodeIdBySeriesIdInteractor()

    private val observeChannelEventsByDay = ObserveChannelEventsByDaysInteractor()

    /**
     * Unsupported types throw right here, when interact is called, before any Observable exists,
     * so callers see the exception directly and not as an onError signal.
     */
    override fun interact(params: ContentIdentity): Observable<PlayerScreen.Content<*>> = when (params.type) {
        ContentIdentity.Type.MOVIE -> loadMovieContent(params)
        ContentIdentity.Type.SERIES -> loadSeriesContent(params)
        ContentIdentity.Type.EPISODE -> loadSeriesContentByEpisode(params)
        ContentIdentity.Type.EVENT -> loadEventContent(params)
        ContentIdentity.Type.CHANNEL -> loadChannelContent(params)
        ContentIdentity.Type.MATCH -> loadMatchContent(params)
        ContentIdentity.Type.NEWS -> loadNewsContent(params)
        ContentIdentity.Type.AUDIOSHOW,
        ContentIdentity.Type.TRAILER,
        ContentIdentity.Type.HIGHLIGHT -> throw IllegalStateException("Not supported here")
    }

    /**
     * switchMap drops the events subscription for an earlier channel result once the loader emits
     * again, so only the latest channel gets its events attached.
     */
    private fun loadChannelContent(content: ContentIdentity): Observable<PlayerScreen.Content<*>> =
        loadChannelDetails.interact(content.id).switchMap { result ->
            when (result) {
                is LoadOrGetChannelDetailsInteractor.Result.Loading ->
                    Observable.just<PlayerScreen.Content<*>>(PlayerScreen.Content.Loading(content))
                is LoadOrGetChannelDetailsInteractor.Result.Loaded -> {
                    val channel = result.data

                    // startWith shows the channel at once without events. The events result is
                    // converted to an Observable and then follows as a second Content.Channel
                    // built from a copy of that channel.
                    observeChannelEventsByDay
                        .interact(channel.id)
                        .map { events -> channel.copy(eventsByDay = events) }
                        .toObservable()
                        .startWith(channel)
                        .map<PlayerScreen.Content<*>> { PlayerScreen.Content.Channel(it) }
                }
            }
        }

    private fun loadEventContent(content: ContentIdentity): Observable<PlayerScreen.Content<*>> =
        loadEventDetails.interact(content.id).switchMap { result ->
            when (result) {
                is LoadOrGetFromCacheInteractor.Result.Loading ->
                    Observable.just<PlayerScreen.Content<*>>(PlayerScreen.Content.Loading(content))
                is LoadOrGetFromCacheInteractor.Result.Loaded -> {
                    // The loaded event is copied with its type recomputed against the current time
                    // from ntp, and every later emission is built from that copy.
                    result.data
                        .copyWithValidType(Date(ntp.currentTimeMillis))
                        .let { event ->
                            val info = event.info
                            // The program's event list is read from the cache by channelId and
                            // programId. The two filters run independently, so one entry can land
                            // in both lists. For example, from [A future, B catchup, C neither]
                            // you get futureEvents [A] and catchupEvents [B], and C is dropped.
                            LastLoadedChannelProgramEventsCache
                                .get(LastLoadedChannelProgramEventsCache.Id(info.channelId, info.programId))
                                .toObservable()
                                .map { list ->
                                    val futureEvents = list.filter { it.isFuture }
                                    val catchupEvents = list
                                        .filter { it.type == EventType.CATCHUP }
                                    event.copy(futureEvents = futureEvents, catchupEvents = catchupEvents)
                                }
                                .startWith(event)
                                .map<PlayerScreen.Content<*>> { PlayerScreen.Content.Event(it) }
                        }
                }
            }
        }

    /**
     * Unlike the channel and event paths, this has no inner stream: each loader result becomes one
     * content value.
     */
    private fun loadMatchContent(content: ContentIdentity): Observable<PlayerScreen.Content<*>> =
        loadMatchDetails.interact(content.id).map<PlayerScreen.Content<*>> { result ->
            when (result) {
                is LoadOrGetFromCacheInteractor.Result.Loading -> PlayerScreen.Content.Loading(content)
                is LoadOrGetFromCacheInteractor.Result.Loaded -> result.data.let { PlayerScreen.Content.Match(it) }
            }
        }

    private fun loadMovieContent(content: ContentIdentity): Observable<PlayerScreen.Content<*>> =
        loadMovieDetails.interact(content.id).map<PlayerScreen.Content<*>> { result ->
            when (result) {
                is LoadOrGetFromCacheInteractor.Result.Loading -> PlayerScreen.Content.Loading(content)
                is LoadOrGetFromCacheInteractor.Result.Loaded -> result.data.let { PlayerScreen.Content.Movie(it) }
            }
        }

    private fun loadNewsContent(content: ContentIdentity): Observable<PlayerScreen.Content<*>> =
        loadNewsDetails.interact(content.id).map<PlayerScreen.Content<*>> { result ->
            when (result) {
                is LoadOrGetFromCacheInteractor.Result.Loading -> PlayerScreen.Content.Loading(content)
                is LoadOrGetFromCacheInteractor.Result.Loaded -> result.data.let { PlayerScreen.Content.News(it) }
            }
        }

    /**
     * Loading is always emitted first. The series comes from the cache by content.id, then the
     * next episode id is looked up by series id. If there is no next episode and there are no
     * seasons or episodes, the selected episode becomes null.
     */
    private fun loadSeriesContent(content: ContentIdentity): Observable<PlayerScreen.Content<*>> =
        LastLoadedSeriesDetailsCache.get(content.id)
            .flatMap { series ->
                getNextEpisodeId.interact(series.id).map {
                    // Without a next episode, the first episode of the first season is selected
                    series.copyWithSelectedEpisode(it ?: series.seasons.firstOrNull()?.episodes?.firstOrNull()?.id)
                }
            }
            .toObservable()
            .map<PlayerScreen.Content<*>> { series -> PlayerScreen.Content.Series(SeriesDetailsWithDownloads.from(series)) }
            .startWith(PlayerScreen.Content.Loading(content))

    /**
     * getCached can return null, and a cached series can lack the requested episode. Both cases
     * fall through to the network path. A cache hit emits Content.Series alone, with no preceding
     * Loading.
     */
    private fun loadSeriesContentByEpisode(content: ContentIdentity): Observable<PlayerScreen.Content<*>> =
        LastLoadedSeriesDetailsCache.getCached()
            ?.flatMapObservable { cached ->
                val cachedWithEpisode = when {
                    // Only a cached series that contains this episode id is reused. Any other
                    // series counts as a miss.
                    cached.hasEpisode(content.id) -> cached
                    else -> null
                }

                cachedWithEpisode?.let {
                    Observable.just<PlayerScreen.Content<*>>(
                        PlayerScreen.Content.Series(
                            SeriesDetailsWithDownloads.from(it.copyWithSelectedEpisode(content.id))
                        )
                    )
                } ?: loadSeriesDetailsByEpisodeInternal(content)
            }
            ?: loadSeriesDetailsByEpisodeInternal(content)

    /**
     * The fetched DTO is converted and stored in LastLoadedSeriesDetailsCache under its series id,
     * before it is mapped. Loading is emitted while the request runs.
     */
    private fun loadSeriesDetailsByEpisodeInternal(content: ContentIdentity): Observable<PlayerScreen.Content<*>> =
        api.getSeriesDetailsByEpisode(content.id)
            .map { SeriesDetailsItem.fromDto(it) }
            .doOnSuccess { LastLoadedSeriesDetailsCache.putCache(it.id, it) }
            .map<PlayerScreen.Content<*>> {
                // The requested episode id becomes the selected episode in the emitted series.
                PlayerScreen.Content.Series(SeriesDetailsWithDownloads.from(it.copyWithSelectedEpisode(content.id)))
            }
            .toObservable()
            .startWith(PlayerScreen.Content.Loading(content))
}
