/*
 * Builds the live detail state of one channel from its id. The channel item is read once from the
 * details cache. Its availability, events grouped by day and favorite status are then combined,
 * and a new State is emitted whenever any of these sources emits.
 */
package com.talnemex.v3.interactors.channels

import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contract.ChannelDetails
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.accessability.ObserveWatchAvailabilityStateInteractor
import com.talnemex.v3.interactors.events.ObserveChannelEventsByDaysInteractor

import com.talnemex.v3.items.ChannelDetailsItem
import com.talnemex.v3.items.EventsByDay
import com.talnemex.v3.items.WatchAvailabilityState
import rx.Observable
import rx.functions.Func3

/**
 * The params string is the channel id that is used to look up the cache.
 */
class ObserveChannelDetailsByIdInteractor : ObservableInteractor<ChannelDetails.State, String> {
    /**
     * Both helper interactors are created once per instance and shared by every interact call.
     */
    private val availabilityInteractor = ObserveWatchAvailabilityStateInteractor()
    private val observeEventsByDay = ObserveChannelEventsByDaysInteractor()

    /**
     * combineLatest waits until every source has emitted once. Because the events source starts
     * with an empty list, a state appears before the schedule arrives and is emitted again when
     * the schedule arrives. An error from the cache lookup or any source ends the stream.
     */
    override fun interact(params: String) =
            ChannelsDetailsCache.get(params)
                    .flatMapObservable { item ->
                        Observable
                                .combineLatest(
                                        availabilityInteractor.interact(item.playableInfo),
                                        observeEventsByDay.interact(item.id).toObservable().startWith(Observable.just(emptyList<EventsByDay>())),
                                        ChannelsFavoritesManager.observeFavoriteStatusById(item.id),
                                        stateCombiner(item)
                                )
                    }

    /** Puts the channel together with its availability, schedule and favorite status. */
    private fun stateCombiner(item: ChannelDetailsItem) =
        Func3<WatchAvailabilityState, List<EventsByDay>, Boolean, ChannelDetails.State> { availability, eventsByDay, isFavorite ->
            ChannelDetails.State(item, availability, eventsByDay, isFavorite)
        }
}
