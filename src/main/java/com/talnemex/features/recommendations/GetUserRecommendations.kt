package com.talnemex.features.recommendations

import com.talnemex.api.ApiUser
import com.talnemex.incremental.list.ItemsChunk
import com.talnemex.incremental.list.interfaces.GetChunkInteractor
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.items.params.PaginationParams
import rx.Single

/**
 * The movies and series picked for the signed-in user, a page at a time, as poster cards. A full
 * page means another may follow.
 */
class GetUserRecommendations : GetChunkInteractor<PaginationParams, Any> {
    override fun interact(params: PaginationParams): Single<ItemsChunk<PaginationParams, Any>> =
        ApiUser().recommendations(params.offset, params.size).map { dtos ->
            val items = dtos.map<_, Any> { dto ->
                if (dto.type == "series") ShortSeriesPosterItem.fromDto(dto) else ShortMoviePosterItem.fromDto(dto)
            }
            ItemsChunk(items, if (dtos.size >= params.size) params.next() else null)
        }
}
