package com.talnemex.v3.items

import com.talnemex.difflist.WithId
import com.talnemex.v3.dto.VodDto

/** A series' details: what the screen shows of it ([info]) and its seasons with their episodes. */
data class SeriesDetailsItem(
    val info: SeriesInfoItem,
    val seasons: List<Season>
) : WithId, WithContentIdentity {

    override val id: String get() = info.id
    override val identity: ContentIdentity get() = ContentIdentity(id, ContentIdentity.Type.SERIES)

    /** All the episodes, season by season. */
    val episodes: List<EpisodeInfo> get() = seasons.flatMap { it.episodes }

    /** The same details with the watch progress (percent by episode id) and the active episode marked. */
    fun withProgress(progresses: Map<String, Int>, activeEpisodeId: String?) = copy(
        seasons = seasons.map { season ->
            season.copy(episodes = season.episodes.map {
                it.copy(progress = progresses[it.id] ?: 0, isActive = it.id == activeEpisodeId)
            })
        }
    )

    companion object {
        fun fromDto(dto: VodDto): SeriesDetailsItem {
            val info = SeriesInfoItem.fromDto(dto)
            return SeriesDetailsItem(
                info = info,
                seasons = dto.seasons.orEmpty().sortedBy { it.number }.map { Season.fromDto(it, dto) }
            )
        }
    }

    /** Whether one of the series' episodes has this id. */
    fun hasEpisode(episodeId: String): Boolean = episodes.any { it.id == episodeId }

    /** The same details with the episode of this id marked as the active one (none when the id is null or not found). */
    fun copyWithSelectedEpisode(episodeId: String?): SeriesDetailsItem = copy(
        seasons = seasons.map { season ->
            season.copy(episodes = season.episodes.map { it.copy(isActive = it.id == episodeId) })
        }
    )
}

/** What the series details screen shows of a series: its description and its images. */
data class SeriesInfoItem(
    override val id: String,
    val slug: String?,
    val base: BaseVodInfo,
    val posterImage: Image?,
    val backgroundImage: Image?,
    val catalogLogoImage: Image?
) : WithId {
    val name: String get() = base.name
    val trailer: TrailerItem? get() = base.trailer
    val share: String get() = com.talnemex.v3.utils.ContentSharingHelper.vodMessage("series", slug ?: id, name)

    companion object {
        fun fromDto(dto: VodDto) = SeriesInfoItem(
            id = dto.id,
            slug = dto.slug,
            base = BaseVodInfo.fromSeriesDto(dto),
            posterImage = Image.poster(dto.images) ?: Image.fromVodImages(dto.images),
            backgroundImage = Image.background(dto.images),
            catalogLogoImage = Image.ofType(dto.images, "catalog_logo")
        )
    }
}
