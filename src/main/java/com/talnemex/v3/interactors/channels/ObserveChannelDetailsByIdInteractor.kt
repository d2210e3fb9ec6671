package com.talnemex.v3.interactors.channels

import com.talnemex.cache.ChannelsDetailsCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contract.ChannelDetails
import com.talnemex.v3.entities.ChannelsFavoritesManager
import com.talnemex.v3.interactors.accessability.ObserveWatchAvailabilityStateInteractor
import com.talnemex.v3.interactors.events.ObserveChannelEventsByDaysInteractor

import rx.Observable

class ObserveChannelDetailsByIdInteractor : ObservableInteractor<ChannelDetails.State, String> {
    private val availabilityInteractor = ObserveWatchAvailabilityStateInteractor()
    private val observeEventsByDay = ObserveChannelEventsByDaysInteractor()

    override fun interact(params: String) =
            ChannelsDetailsCache.get(params)
                    .flatMapObservable { item ->
                        Observable
                                .combineLatest(
                                        availabilityInteractor.interact(item.playableInfo),
                                        observeEventsByDay.interact(item.id).toObservable().startWith(emptyList()),
                                        ChannelsFavoritesManager.observeFavoriteStatusById(item.id),
                                        stateCombiner(item)
                                )
                    }
}
