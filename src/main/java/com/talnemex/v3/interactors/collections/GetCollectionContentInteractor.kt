package com.talnemex.v3.interactors.collections

import com.talnemex.api.Api
import com.talnemex.app.TvApplication
import com.talnemex.features.filters.dto.FilterOption
import com.talnemex.features.filters.items.CollectionFilter
import com.talnemex.leanback.R
import com.talnemex.mvp.interactors.SingleInteractor
import com.talnemex.v3.dto.VodDto
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.ShortMoviePosterItem
import com.talnemex.v3.items.ShortSeriesPosterItem
import rx.Single

/**
 * A collection with all its content: channels as channel cards, movies and series as posters. A
 * collection of movies and series also gets the filter groups its content can be narrowed by
 * (genres, years), each holding only the options some item of it has.
 */
class GetCollectionContentInteractor : SingleInteractor<GetCollectionContentInteractor.Content, String> {

    class Content(
        val name: String?,
        val items: List<Any>,
        /** The movies and series behind the posters of [items], for filtering. */
        val vods: List<VodDto>,
        val filters: List<CollectionFilter.OptionsGroup>
    )

    override fun interact(params: String): Single<Content> =
        Api().getCollectionById(params).flatMap { collection ->
            val refs = collection.items.orEmpty()
            if (refs.isNotEmpty() && refs.all { it.type == "channel" }) {
                Api().getChannelsCollection(params, MAX_ITEMS).map { channels ->
                    Content(collection.name, channels.map { ShortChannelItem.fromDto(it) }, emptyList(), emptyList())
                }
            } else {
                Single.zip(
                    Api().getVodCollection(params, MAX_ITEMS),
                    Api().getFilterOptions(GENRE, MOVIES),
                    Api().getFilterOptions(YEAR, MOVIES)
                ) { vods, genres, years ->
                    Content(collection.name, vods.map { toPoster(it) }, vods, listOfNotNull(
                        group(GENRE, genres.filter { option -> vods.any { matches(it, GENRE, setOf(option.id)) } }),
                        group(YEAR, years.filter { option -> vods.any { matches(it, YEAR, setOf(option.id)) } })
                    ))
                }
            }
        }

    private fun group(type: String, options: List<FilterOption>) = options.takeIf { it.isNotEmpty() }?.let {
        val name = TvApplication.getInstance().getString(if (type == GENRE) R.string.genres else R.string.year)
        CollectionFilter.OptionsGroup(type, name, it)
    }

    companion object {
        private const val MAX_ITEMS = 200
        const val GENRE = "genre"
        const val YEAR = "year"
        private const val MOVIES = "movies"

        fun toPoster(dto: VodDto): Any =
            if (dto.type == "series") ShortSeriesPosterItem.fromDto(dto) else ShortMoviePosterItem.fromDto(dto)

        /** Whether the movie or series has one of the option ids of the group. */
        fun matches(dto: VodDto, groupId: String, optionIds: Set<String>): Boolean = when (groupId) {
            GENRE -> dto.genres.orEmpty().any { it.id in optionIds }
            YEAR -> dto.productionYear?.toString() in optionIds
            else -> true
        }
    }
}
