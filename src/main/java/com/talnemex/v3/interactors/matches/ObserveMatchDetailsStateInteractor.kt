/*
 * Reads the cached details for a match id and emits a MatchDetails.State each time the watch
 * availability for that match changes. A match without playableInfo gets a single Unavailable
 * state.
 */
package com.talnemex.v3.interactors.matches

import com.talnemex.cache.LastLoadedMatchDetailsCache
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.contract.MatchDetails
import com.talnemex.v3.interactors.accessability.ObserveWatchAvailabilityStateInteractor
import com.talnemex.v3.items.WatchAvailabilityState
import rx.Observable

class ObserveMatchDetailsStateInteractor : ObservableInteractor<MatchDetails.State, String> {
    private val availabilityInteractor = ObserveWatchAvailabilityStateInteractor()

    override fun interact(params: String): Observable<MatchDetails.State> = LastLoadedMatchDetailsCache
        .get(params)
        .flatMapObservable { match ->
            val availabilityObs = match.playableInfo?.let { availabilityInteractor.interact(it) }
                ?: Observable.just(WatchAvailabilityState.Unavailable())
            // Every emission pairs the same cached match with the newest availability, so the
            // stream ends only when availability ends.
            availabilityObs.map {
                MatchDetails.State(match, it)
            }
        }
}
