/*
 * Turns the currently selected content identity into a live stream of player screen states.
 * `interact` switches on `contentSubject`, and `observeScreenState` loads each identity's content
 * and reports it to analytics. It then joins per-type live updates (favorites, downloads,
 * reminders, progress) with watch availability and the player-idle flag, and finally overlays the
 * minimized flag. The three behavior subjects hold the shared state that `setContent`,
 * `onMinimizedStateChanged` and `setPlayerIdleState` feed, so they may be called before or after
 * subscribing. Offline errors show an offline state and reload when the connection returns, while
 * any other error ends in the default state.
 */
package com.talnemex.v3.interactors

import com.talnemex.analytics.AnalyticsManager
import com.talnemex.api.ApiErrorHandler
import com.talnemex.api.Ntp
import com.talnemex.app.TvApplication
import com.talnemex.cache.WatchProgressCache
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.utils.OfflineModeManager
import com.talnemex.utils.Shortcut
import com.talnemex.v3.contracts.PlayerScreen
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.entities.ItemsUpdater
import com.talnemex.v3.entities.MoviesFavoritesManager
import com.talnemex.v3.entities.RemindersManager
import com.talnemex.v3.interactors.accessability.ObserveWatchAvailabilityStateInteractor
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.EventsByDay
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.items.WithPlayableContentInfo
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

class ObservePlayerScreenStateInteractor(initialContent: ContentIdentity? = null) : ObservableInteractor<PlayerScreen.State, NoParams> {

    private val observeWatchAvailability = ObserveWatchAvailabilityStateInteractor()
    private val moviesFavoritesManager = MoviesFavoritesManager
    private val channelsFavoritesManager = ChannelsFavoritesManager
    private val context = TvApplication.getInstance()
    private val ntp = Ntp.getInstance(context)
    private val itemsUpdater = ItemsUpdater()

    /**
     * Replays the latest identity to each subscriber; with a null `initialContent`, `interact`
     * emits the default state until `setContent` is called.
     */
    private val contentSubject = BehaviorSubject.create<ContentIdentity?>(initialContent)
    private val minimizedSubject = BehaviorSubject.create(false)
    /**
     * Starts as idle, so the navigation button is CLOSE until `setPlayerIdleState(false)` arrives.
     */
    private val playerIdleSubject = BehaviorSubject.create(true)

    private val loadContent = LoadPlayerScreenContentInteractor()

    /**
     * Observe specific content changes if any
     */
    private fun observeContentUpdatesIfNeeded(content: PlayerScreen.Content<*>): Observable<PlayerScreen.Content<*>> {
        // Only these five content types get live updates; any other content is emitted once,
        // unchanged.
        return when (content) {
            is PlayerScreen.Content.Channel -> updateChannel(content)
            is PlayerScreen.Content.Movie -> observeMovieUpdates(content)
            is PlayerScreen.Content.Series -> updateEpisodesProgress(content)
            is PlayerScreen.Content.Event -> updateCatchup(content)
            is PlayerScreen.Content.Match -> observeMatchUpdates(content)
            else -> Observable.just(content)
        }
    }

    /**
     * Each info emitted by `itemsUpdater` replaces the match item's info, keeping the rest of the
     * content as loaded.
     */
    private fun observeMatchUpdates(content: PlayerScreen.Content.Match): Observable<PlayerScreen.Content<*>> =
        itemsUpdater.updateItem(content.item.info)
            .map { info ->
                content.copy(
                    item = content.item.copy(info = info)
                )
            }

    /**
     * Observe movie updates: favorite status and download state
     */
    private fun observeMovieUpdates(content: PlayerScreen.Content.Movie): Observable<PlayerScreen.Content<*>> {
        val favoriteStatusObservable = moviesFavoritesManager.observeFavoriteStatusById(content.item.id)
        // Downloads are considered only when both the item allows them and the feature is enabled;
        // otherwise a single null stands in for download info.
        val isDownloadable = content.item.info.downloadable && DownloadsManager.featureEnabled
        val downloadInfoObservable = if (isDownloadable) {
            // `startWith` reads the current download info right away instead of waiting for the
            // first change, and `runBlocking` blocks the emitting thread for each suspend lookup.
            OnDownloadsChanged.observeChanges().startWith(Unit)
                .map { runBlocking { DownloadsManager.getDownloadInfo(content.item.id) } }
        } else {
            Observable.just<DownloadInfo?>(null)
        }

        // `combineLatest` emits nothing until both the download source and the favorite status
        // have emitted at least once.
        return Observable.combineLatest(
            downloadInfoObservable,
            favoriteStatusObservable
        ) { downloadInfo, isFavorite ->
            val downloadState = when {
                // Example: a COMPLETED, expired download gives `Expired(renewable)`. A PAUSED
                // download at 40% gives `Active(40, true)`, where the flag is true only for PAUSED
                // or ERROR.
                downloadInfo != null -> {
                    when (downloadInfo.state) {
                        DownloadInfo.State.COMPLETED -> if (downloadInfo.isExpired) {
                            PlayerScreen.DownloadState.Expired(downloadInfo.renewable)
                        } else {
                            PlayerScreen.DownloadState.Downloaded
                        }
                        else -> PlayerScreen.DownloadState.Active(
                            downloadInfo.percentsDownloaded,
                            downloadInfo.state == DownloadInfo.State.PAUSED || downloadInfo.state == DownloadInfo.State.ERROR
                        )
                    }
                }
                // No download record yet, but the item can be downloaded, so the download is
                // offered.
                isDownloadable -> PlayerScreen.DownloadState.Available
                else -> PlayerScreen.DownloadState.Unavailable
            }

            content.copy(
                item = content.item.copy(isFavorite = isFavorite),
                downloadState = downloadState
            )
        }
    }

    /**
     * Combine watch availability, player idle state and content updates into the screen state
     */
    private fun observeStateByContent(content: PlayerScreen.Content<*>): Observable<PlayerScreen.State> {
        // Content with no playable info gets a single Unavailable value, so its state then changes
        // only with the idle flag and content updates.
        val watchAvailability = (content.content as? WithPlayableContentInfo)?.playableInfo?.let {
            observeWatchAvailability.interact(it)
        } ?: Observable.just(WatchAvailabilityState.Unavailable())
        val contentUpdate = observeContentUpdatesIfNeeded(content)

        // `playableContent` comes from the content as loaded, not from `currentContent`, so later
        // content updates do not change it.
        return Observable.combineLatest(
            watchAvailability,
            playerIdleSubject.distinctUntilChanged(),
            contentUpdate
        ) { state, playerIdle, currentContent ->
            PlayerScreen.State(
                watchAvailability = state,
                content = currentContent,
                isPlayerIdle = playerIdle,
                screenStatus = PlayerScreen.ScreenStatus.NORMAL,
                playableContent = (content.content as? WithPlayableContentInfo)?.playableInfo?.content,
                canAddToHomeScreen = currentContent is PlayerScreen.Content.Channel && Shortcut.isFeatureAvailable(),
                navigationButtonMode = when {
                    // Events always navigate to their parent whatever the idle state; otherwise an
                    // idle player closes and a playing one minimizes.
                    currentContent is PlayerScreen.Content.Event -> PlayerScreen.NavigationButtonMode.TO_PARENT
                    playerIdle -> PlayerScreen.NavigationButtonMode.CLOSE
                    else -> PlayerScreen.NavigationButtonMode.MINIMIZE
                }
            )
        }
    }

    /**
     * Analytics fire once per loaded content, before the switch to the computation scheduler.
     * `switchMap` drops the previous content's update stream whenever loading emits again. On an
     * offline error the offline state is emitted first. When `observeOffline` next reports online,
     * the whole method re-subscribes recursively, with its own offline handling in place. The
     * minimized flag then overrides `screenStatus` on every state, the offline one included.
     */
    internal fun observeScreenState(identity: ContentIdentity): Observable<PlayerScreen.State> =
        loadContent.interact(identity)
            .doOnNext { content -> sendPageAnalytics(content) }
            .observeOn(Schedulers.computation())
            .switchMap { content -> observeStateByContent(content) }
            .onErrorResumeNext { error ->
                if (ApiErrorHandler.isOfflineError(error)) {
                    // Show offline state and reload once the connection is back
                    OfflineModeManager.observeOffline()
                        .filter { offline -> !offline }
                        .distinctUntilChanged()
                        .switchMap { observeScreenState(identity) }
                        .startWith(
                            PlayerScreen.State(
                                watchAvailability = WatchAvailabilityState.Unavailable(),
                                content = PlayerScreen.Content.Offline,
                                screenStatus = PlayerScreen.ScreenStatus.NORMAL,
                                navigationButtonMode = PlayerScreen.NavigationButtonMode.MINIMIZE
                            )
                        )
                } else {
                    // Non-offline errors propagate; `interact` turns them into the default state.
                    throw error
                }
            }.let { screenStateObservable ->
                Observable.combineLatest(
                    minimizedSubject.distinctUntilChanged(),
                    screenStateObservable
                ) { minimized, screenState ->
                    screenState.copy(
                        screenStatus = if (minimized) PlayerScreen.ScreenStatus.MINIMIZED else PlayerScreen.ScreenStatus.NORMAL
                    )
                }
            }

    /**
     * Movies and series fall back to the item id when the slug is null; other content types send
     * nothing.
     */
    private fun sendPageAnalytics(content: PlayerScreen.Content<*>) {
        when (content) {
            is PlayerScreen.Content.Channel -> AnalyticsManager.showChannel(content.item.info.slug)
            is PlayerScreen.Content.Movie -> AnalyticsManager.showMovie(content.item.info.slug ?: content.item.id)
            is PlayerScreen.Content.Event -> AnalyticsManager.showCatchup(content.item.info.id)
            is PlayerScreen.Content.Series -> AnalyticsManager.showSeries(content.item.info.slug ?: content.item.id)
            is PlayerScreen.Content.Match -> AnalyticsManager.showMatch(content.item.id)
            else -> {}
        }
    }

    /**
     * Observe updates for reminders for event from catchup
     */
    private fun updateCatchup(content: PlayerScreen.Content.Event): Observable<PlayerScreen.Content<*>> {
        // Takes the event itself plus its future events and keeps only those still in the future.
        // If none remain, the content is emitted once without observing reminders.
        val ids = (content.item.futureEvents + content.item.info)
            .map { it.info }
            .filter { it.isFuture }
            .takeIf { it.isNotEmpty() }
        return ids?.let {
            RemindersManager.observeEventsIdsWithReminders(it)
                .map<PlayerScreen.Content<*>> { eventsWithReminder ->
                    updateEventWithReminders(content, eventsWithReminder)
                }
        } ?: Observable.just<PlayerScreen.Content<*>>(content)
    }

    /**
     * Recomputes the type of the main event and of every future event from the current time and
     * whether its id is in the reminder set.
     */
    private fun updateEventWithReminders(
        content: PlayerScreen.Content.Event,
        eventsWithReminder: Set<String>
    ): PlayerScreen.Content.Event {
        // Uses the `ntp` clock rather than the device clock, so event types are judged against
        // corrected time.
        val now = Date(ntp.currentTimeMillis)
        return content.copy(
            item = content.item.copy(
                info = content.item.info.copyWithValidType(now, eventsWithReminder.contains(content.item.info.id)),
                futureEvents = content.item.futureEvents.map { it.copyWithValidType(now, eventsWithReminder.contains(it.id)) }
            )
        )
    }

    /**
     * Observe favorite status for channel and info about reminders in its epg if any
     */
    private fun updateChannel(content: PlayerScreen.Content.Channel): Observable<PlayerScreen.Content<*>> {
        // The channel state emits only after both the favorite status and the reminder-aware
        // schedule have emitted.
        val favoriteUpdated = channelsFavoritesManager.observeFavoriteStatusById(content.item.id)
        // A repeating one-minute timer, started immediately, re-types every event as time passes
        // even when reminders do not change. Only FUTURE and FUTURE_WITH_REMINDER events are asked
        // about reminders, and an empty schedule yields a single empty list.
        val eventsWithReminderUpdated = content.item.eventsByDay
            .takeIf { it.isNotEmpty() }
            ?.let { eventsByDay ->
                Observable.timer(1, TimeUnit.MINUTES)
                    .map { Unit }.repeat().startWith(Unit)
                    .let { timer ->
                        Observable.combineLatest(
                            RemindersManager.observeEventsIdsWithReminders(
                                eventsByDay.flatMap { it.events }
                                    .map { it.info }
                                    .filter { it.type == EventType.FUTURE || it.type == EventType.FUTURE_WITH_REMINDER }
                            ),
                            timer
                        ) { eventsWithReminder, _ ->
                            val now = Date(ntp.currentTimeMillis)
                            // Every event in every day is re-typed, past ones included; an event
                            // whose id is absent from the set gets a reminder state of false.
                            eventsByDay.map { day ->
                                day.copy(
                                    events = day.events.map { event ->
                                        val reminderState = eventsWithReminder.contains(event.id)
                                        event.copyWithValidType(now, reminderState)
                                    }
                                )
                            }
                        }
                    }
            } ?: Observable.just<List<EventsByDay>>(emptyList())

        // Each emission replaces both the favorite flag and the schedule on the originally loaded
        // channel item.
        return Observable.combineLatest(
            favoriteUpdated,
            eventsWithReminderUpdated
        ) { isFavorite, eventsByDay ->
            content.copy(
                item = content.item.copy(favorite = isFavorite, eventsByDay = eventsByDay)
            )
        }
    }

    /**
     * Observe episodes progress and downloads changes for series
     */
    private fun updateEpisodesProgress(series: PlayerScreen.Content.Series): Observable<PlayerScreen.Content<*>> =
        series.item.seasons
            .flatMap { season -> season.episodes }
            .map { it.id }
            .distinct()
            .let { episodesIds ->
                Observable.combineLatest(
                    WatchProgressCache
                        .observeProgresses(episodesIds),
                    OnDownloadsChanged.observeChanges().startWith(Unit)
                        .map {
                            // Blocks the emitting thread for the suspend lookup and maps each
                            // downloaded episode's id to its info. The lookup runs once at start
                            // and again on every download change. Episode ids observed for
                            // progress are deduplicated across seasons.
                            runBlocking {
                                DownloadsManager.getEpisodes(series.item.id)
                                    .associate { episode -> episode.id to episode.info }
                            }
                        }
                ) { progresses, downloads ->
                    series.copy(
                        item = series.item.copyWithEpisodesWatchAndDownloadInfo(
                            progresses = progresses,
                            downloads = downloads
                        )
                    )
                }
            }

    /**
     * Consumers see this only through `distinctUntilChanged`, so repeating the same value causes
     * no new state.
     */
    fun onMinimizedStateChanged(minimized: Boolean) {
        minimizedSubject.onNext(minimized)
    }

    /**
     * Setting the same identity again is ignored by `distinctUntilChanged` in `interact`, so only
     * the minimized flag takes effect; it resets to false unless passed.
     */
    fun setContent(content: ContentIdentity?, minimized: Boolean = false) {
        contentSubject.onNext(content)
        onMinimizedStateChanged(minimized)
    }

    /**
     * Through `distinctUntilChanged` in `observeStateByContent`, this drives both `isPlayerIdle`
     * and the CLOSE/MINIMIZE choice.
     */
    fun setPlayerIdleState(playerIdle: Boolean) {
        playerIdleSubject.onNext(playerIdle)
    }

    /**
     * `switchMap` cancels the previous content's whole pipeline when a new distinct identity
     * arrives; a null identity gives the default state.
     */
    override fun interact(params: NoParams): Observable<PlayerScreen.State> =
        contentSubject.distinctUntilChanged()
            .switchMap { content ->
                content?.let { id ->
                    observeScreenState(id).onErrorResumeNext {
                        // Any error left after offline handling collapses into the default state,
                        // so the outer stream does not terminate with an error.
                        Observable.just(PlayerScreen.State.default)
                    }
                } ?: Observable.just(PlayerScreen.State.default)
            }
}
