/*
 * Builds a stream of TV guide grid states from a channel list, filling the visible channels with
 * events drawn from a cache. Each channel list emission becomes a base state without events. Once
 * list scrolling is idle, the visible channels are filled with cached events around the selected
 * time. A fetch for those events starts only once the timeline scroll is idle. interact emits
 * nothing until setChannelsListItemsStateInteractor has been called, because the subject it
 * switches on starts empty.
 */
package com.talnemex.tv.guide.core

import com.talnemex.difflist.WithId
import com.talnemex.incremental.list.ItemsListState
import com.talnemex.incremental.list.interfaces.CanHandleScrollNearToEnd
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.tv.guide.core.data.EventsParams
import com.talnemex.tv.guide.core.data.TvGuideChannel
import com.talnemex.tv.guide.core.data.TvGuideState
import java.util.Date
import kotlin.ranges.LongRange
import rx.Observable
import rx.subjects.BehaviorSubject

class ObserveTvGuideStateInteractor<TChannel : WithId, TEvent : WithId, TRawEvent : WithId>(
    private val eventsCache: EventsCache<TRawEvent>,
    private val convertRawEvents: (channel: TChannel, rawEvents: List<TRawEvent>) -> List<TEvent>,
    loadEventsInteractor: SingleInteractor<List<TRawEvent>, EventsParams>,
    daysBackward: Int,
    daysForward: Int
) : ObservableInteractor<TvGuideState<TChannel, TEvent>, NoParams> {

    /**
     * Computed once at construction, so the range does not move as the clock advances; the fetcher
     * is bounded by the same range.
     */
    private val timeRange = timeRange(daysBackward, daysForward)
    private val cacheFetcher =
        EventsCacheFetcher(loadEventsInteractor, eventsCache, timeRange.start, timeRange.endInclusive)

    /**
     * The defaults let the combineLatest calls emit at once: list scrolling idle, only position 0
     * visible, and the selected time set to now.
     */
    private val scrollIdleSubject = BehaviorSubject.create(true)
    private val visibleItemsSubject = BehaviorSubject.create(Pair(0, 0))
    private val selectedTimeSubject = BehaviorSubject.create(Date())
    private val timelineScrollIdleSubject = BehaviorSubject.create(true)

    private var observeChannelsList: ObservableInteractor<ItemsListState<TChannel>, NoParams>? = null
    private var scrollNearToEndHandler: CanHandleScrollNearToEnd? = null
    /**
     * Stays 0 until a list arrives, so onScroll never asks for more items before the first list.
     */
    private var lastChannelsListSize: Int = 0
    private val channelsListInteractorChangesSubject = BehaviorSubject.create<Any>()
    /**
     * Kept so an error can emit the last items with loading turned off, and so the state can be
     * re-emitted when no interactor is set.
     */
    private var lastChannelListState = ItemsListState.empty<TChannel>(isLoading = false)

    fun onChannelScrolledToEvent(eventStartTime: Date) = selectedTimeSubject.onNext(eventStartTime)
    fun onScroll(firstVisiblePosition: Int, lastVisiblePosition: Int) {
        // With 20 items, a last visible position of 18 gives 20 - 18 = 2 <= 2 and triggers the
        // handler, while 17 does not. Each scroll event inside that zone calls the handler again.
        if (lastChannelsListSize > 0 && lastChannelsListSize - lastVisiblePosition <= incrementalLoadingOffset) {
            scrollNearToEndHandler?.handleScrollNearToEnd()
        }
        visibleItemsSubject.onNext(Pair(firstVisiblePosition, lastVisiblePosition))
    }

    fun onScrollStateChanged(idle: Boolean) = scrollIdleSubject.onNext(idle)
    fun onTimelineScrollStateChanged(idle: Boolean) = timelineScrollIdleSubject.onNext(idle)
    fun onTimelineScrolledTo(time: Date) = selectedTimeSubject.onNext(time)

    fun setChannelsListItemsStateInteractor(interactor: ObservableInteractor<ItemsListState<TChannel>, NoParams>) {
        observeChannelsList = interactor
        scrollNearToEndHandler = interactor as? CanHandleScrollNearToEnd
        lastChannelsListSize = 0
        // The emission makes interact's switchMap drop its subscription to the previous
        // interactor.
        channelsListInteractorChangesSubject.onNext(Any())
    }

    override fun interact(params: NoParams): Observable<TvGuideState<TChannel, TEvent>> {
        return channelsListInteractorChangesSubject.switchMap {
            val observable = observeChannelsList?.interact(params)
                ?.doOnNext { lastChannelListState = it }
                ?.onErrorReturn {
                    lastChannelListState = lastChannelListState.copy(isLoading = false)
                    lastChannelListState
                }
                ?: Observable.just(lastChannelListState)
            mapChannelsList(observable)
        }
    }

    private fun mapChannelsList(
        observeChannels: Observable<ItemsListState<TChannel>>
    ): Observable<TvGuideState<TChannel, TEvent>> =
        observeChannels
            .map {
                // Stored for onScroll's near-end check.
                lastChannelsListSize = it.items.size
                convertToGridState(it)
            }
            .switchMap { channelsState: TvGuideState<TChannel, TEvent> ->
                observeChannelsToFillEvents(channelsState)
                .filter { it.isNotEmpty() }
                .switchMap { channelsToFill: List<TChannel> ->
                    selectedTimeSubject
                        .onBackpressureDrop()
                        .switchMap { time: Date ->
                            val fetchObservable = fetchEventsWhenIdle(channelsToFill, time)
                            // Reapplies events to the base state each time the cache emits for
                            // these channel ids around the time.
                            val timeStateChanges = eventsCache.observeEventsAroundTime(channelsToFill.map { it.id }, time)
                                .map { gridEvents -> applyTimeAndEvents(channelsState, gridEvents, time) }
                            // The fetch stream starts with false, so cached states pass through
                            // before the timeline goes idle; its value is ignored.
                            Observable.combineLatest(timeStateChanges, fetchObservable) { updatedState, _ ->
                                updatedState
                            }
                        }
                }.startWith(channelsState)
                .switchMap { updateSelectedTimestamp(it) }
            }

    /**
     * convertToGridState sets selectedTime to 0; this replaces it with the latest selected time on
     * each emission.
     */
    private fun updateSelectedTimestamp(state: TvGuideState<TChannel, TEvent>) =
        selectedTimeSubject
            .onBackpressureDrop()
            .map { time -> state.copy(selectedTime = time.time) }

    /**
     * Every channel starts with null events and a null closest position, so it shows as not yet
     * filled.
     */
    private fun convertToGridState(listState: ItemsListState<TChannel>): TvGuideState<TChannel, TEvent> {
        return TvGuideState(
            listState.items.filterIsInstance<WithId>()
                .map { channel ->
                    TvGuideChannel<TChannel, TEvent>(channel as TChannel, null, null)
                },
            0L,
            listState.isLoading
        )
    }

    /**
     * Waits until the timeline scroll becomes idle, then fetches events
     * around the given time for the given channels.
     * */
    private fun fetchEventsWhenIdle(
        channelsToFill: List<TChannel>,
        time: Date
    ) = timelineScrollIdleSubject
        .onBackpressureDrop()
        .filter { it }
        .first()
        .doOnNext { cacheFetcher.fetchEventsAroundTime(channelsToFill.map { it.id }, time) }
        .startWith(false)

    private fun applyTimeAndEvents(
        state: TvGuideState<TChannel, TEvent>,
        eventsByChannel: Map<String, List<TRawEvent>>,
        selectedTime: Date
    ): TvGuideState<TChannel, TEvent> {
        // Inside the range, a channel with no cache entry stays null, meaning not loaded. Outside
        // the range it gets an empty list, so it shows as having no events instead of waiting.
        val endOfCache = if (selectedTime.time in timeRange) null else emptyList<TRawEvent>()
        return state
            .copy(items = state.items.map { channel ->
                copyWithEvents(channel, eventsByChannel[channel.channel.id] ?: endOfCache, selectedTime)
            })
    }

    private fun observeChannelsToFillEvents(observeChannelsList: TvGuideState<TChannel, TEvent>): Observable<List<TChannel>> =
    if (observeChannelsList.isLoading) {
        // This empty list is filtered out downstream, so while the list loads only the base state
        // is emitted.
        Observable.just(emptyList<TChannel>())
    } else {
        val allChannels = observeChannelsList.items.map { it.channel }
        Observable.combineLatest(
            scrollIdleSubject.onBackpressureLatest().distinctUntilChanged(),
            visibleItemsSubject.onBackpressureLatest().distinctUntilChanged()
        ) { idle: Boolean, visibleItems: Pair<Int, Int> ->
            // Only the visible channels are filled, and only once scrolling has stopped
            if (idle) {
                val (first, last) = visibleItems
                // Visible range (3, 5) selects the channels at indices 3, 4 and 5; indices past
                // the list end select nothing.
                allChannels.filterIndexed { index, _ -> index in first..last }
            } else {
                emptyList()
            }
        }
    }

    private fun copyWithEvents(
        channel: TvGuideChannel<TChannel, TEvent>,
        eventsList: List<TRawEvent>?,
        selectedTime: Date
    ) = if (eventsList != null) {
        // Both the events and the nearest-event position are derived from the same raw list.
        channel.copy(
            channel = channel.channel,
            events = convertRawEvents(channel.channel, eventsList),
            closestEventPosition = eventsCache.findNearestEventPosition(eventsList, selectedTime)
        )
    } else {
        // A null list leaves the channel unchanged, keeping any events it already has.
        channel
    }

    companion object {
        private const val incrementalLoadingOffset = 2
        /**
         * Passes the offsets -daysBackward and daysForward + 1 to TvGuideUtils.getDayStartTime,
         * relative to the current time, and returns an inclusive range of milliseconds between the
         * two results.
         */
        fun timeRange(daysBackward: Int, daysForward: Int): LongRange {
            val currentTime = System.currentTimeMillis()
            val startOfPrevDay = TvGuideUtils.getDayStartTime(-daysBackward, currentTime)
            val startOfNextDay = TvGuideUtils.getDayStartTime(daysForward + 1, currentTime)
            return startOfPrevDay..startOfNextDay
        }
    }

}
