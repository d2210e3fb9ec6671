/*
 * Builds calendar info for one competition in two dependent steps. The competition is fetched
 * first, then the channels it lists by id, and the two are combined into a
 * CompetitionCalendarInfo. The competition id is fixed at construction, so the NoParams argument
 * carries nothing.
 */
package com.talnemex.v3.interactors.competition

import com.talnemex.mvp.interactors.NoParams
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single

class GetCompetitionCalendarInfoInteractor(private val competitionId: String)
    : SingleInteractor<CompetitionCalendarInfo, NoParams> {

    private val getCompetition = GetCompetitionByIdInteractor()
    private val getChannels = GetChannelsByIdsInteractor()

    override fun interact(params: NoParams): Single<CompetitionCalendarInfo> =
            getCompetition
                    .interact(competitionId)
                    .flatMap { competition ->

                        // Channels are only requested when the competition lists any
                        val loadChannels = competition.info.channelsIds
                                .takeIf { it.isNotEmpty() }
                                ?.let {
                                    // The paginated channel result is unwrapped to its items. An
                                    // empty id list skips this request and falls back to an empty
                                    // channel list.
                                    getChannels
                                            .interact(PaginatedByIdsParams(it))
                                            .map { it.items }
                                }
                                ?: Single.just(emptyList())

                        // An error from either request fails the whole Single, so no partial info
                        // is emitted.
                        loadChannels.map { channels -> CompetitionCalendarInfo(competition, channels) }
                    }
}
