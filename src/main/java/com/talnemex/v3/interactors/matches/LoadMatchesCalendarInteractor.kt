/*
 * Fetches a competition's matches once, keeps the list in memory, and turns it into a calendar of
 * days. Each call to interact emits a Loading marker while the first fetch runs, then passes the
 * list through ItemsUpdater and regroups it by day on every update.
 */
package com.talnemex.v3.interactors.matches

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.ObservableInteractor
import com.talnemex.v3.entities.ItemsUpdater
import com.talnemex.v3.interactors.list.GetAllItemsInteractor
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.MayOfflineOrLoading
import com.talnemex.v3.items.params.MatchesParams
import rx.Observable

class LoadMatchesCalendarInteractor(val competitionId: String) : ObservableInteractor<MayOfflineOrLoading<List<Pair<Day, List<MatchInfoItem>>>>, NoParams> {

    private val loadMatches = GetAllItemsInteractor<MatchInfoItem, MatchesParams>(GetMatchesInteractor())
    private val itemsUpdater = ItemsUpdater()
    private var loadedMatches: List<MatchInfoItem>? = null

    /**
     * The first call emits null and then the fetched list. Later calls replay the cached list with
     * no null, so Loading is not shown again. The cache is filled only when the fetch emits, so
     * calls made before then each start their own fetch.
     */
    private fun loadMatchesInternal(): Observable<List<MatchInfoItem>> =
        loadedMatches?.let { Observable.just(it) }
            ?: loadMatches.interact(MatchesParams(competitionId)).toObservable()
                .doOnNext { loadedMatches = it }
                .startWith(null as List<MatchInfoItem>?)


    override fun interact(params: NoParams): Observable<MayOfflineOrLoading<List<Pair<Day, List<MatchInfoItem>>>>> =
        loadMatchesInternal()
            .flatMap { matches ->
                if (matches == null) Observable.just(MayOfflineOrLoading.Loading())
                else itemsUpdater.updateItems(matches)
                    .map {
                        // Matches whose startAt maps to the same Day share one pair, and the pairs
                        // are ordered by the day's start. For example, games at 18:00 and 21:00 on
                        // one day and one game the next day give two pairs, with the earlier day
                        // first.
                        val byDay = it.groupBy { match -> Day.fromTime(match.startAt) }
                            .toList()
                            .sortedBy { it.first.startAt }
                        MayOfflineOrLoading.Content(byDay)
                    }
            }
}
