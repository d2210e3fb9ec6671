package com.talnemex.v3.interactors.matches

import com.talnemex.api.Api
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.params.MatchesParams
import rx.Single

/**
 * The matches of the competition of [MatchesParams], in the server's order. The server gives them
 * all at once, so the one chunk is also the last one.
 */
class GetMatchesInteractor(private val api: Api = Api()) : GetChunkInteractor<MatchesParams, MatchInfoItem> {

    override fun interact(params: MatchesParams): Single<ItemsChunk<MatchesParams, MatchInfoItem>> =
        api.getCompetitionMatches(params.competitionId).map { matches ->
            ItemsChunk<MatchesParams, MatchInfoItem>(matches.map { MatchInfoItem.fromDetailsDto(it, null) }, null, matches.size)
        }
}
