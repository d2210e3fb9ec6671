/*
 * Fetches a competition's matches once and turns them into calendar rows of match cards, ordered
 * by day and, within a day, by start time.
 */
package com.talnemex.v3.interactors.matches

import com.talnemex.api.Api
import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.items.CardItem2
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.MatchInfoItem
import rx.Single

/** The matches of a competition as match cards grouped by the day they are played, days in order. */
class GetCompetitionMatchesCalendarInteractor(
    private val competitionId: String,
    private val api: Api = Api()
) : SingleInteractor<List<Pair<Day, List<CardItem2>>>, NoParams> {

    /**
     * Sorting before groupBy keeps each day's matches in start order, because groupBy keeps
     * encounter order; toSortedMap then orders the days by Day's natural order.
     */
    override fun interact(params: NoParams): Single<List<Pair<Day, List<CardItem2>>>> =
        api.getCompetitionMatches(competitionId).map { matches ->
            matches.map { MatchInfoItem.fromDetailsDto(it, null) }
                .sortedBy { it.startAt }
                .groupBy { Day.fromTime(it.startAt) }
                .toSortedMap()
                .map { (day, dayMatches) -> day to dayMatches.map { CardItem2.fromMatch(it) } }
        }
}
